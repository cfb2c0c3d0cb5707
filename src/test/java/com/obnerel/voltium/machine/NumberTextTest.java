package com.obnerel.voltium.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NumberTextTest {

    @AfterEach
    void english() {
        NumberText.language(() -> "en_us");
    }

    @Test
    void groupsAndDecimalsFollowTheLanguage() {
        NumberText.language(() -> "de_de");
        assertEquals("1.234.567", NumberText.number(1234567));
        assertEquals("2,5", NumberText.decimal(2.50, 2));
        NumberText.language(() -> "en_us");
        assertEquals("1,234,567", NumberText.number(1234567));
        // A null code keeps the language chosen before.
        NumberText.language(() -> null);
        assertEquals("0.33", NumberText.decimal(1.0 / 3, 2));
    }
}
