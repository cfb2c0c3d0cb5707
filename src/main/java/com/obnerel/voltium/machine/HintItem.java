/*
 * A plain item that adds one grey line to its tooltip, translated from its description key with
 * .tooltip appended.
 */
package com.obnerel.voltium.machine;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** An item whose tooltip gives a hint line, keyed {@code <description id>.tooltip}. */
public class HintItem extends Item {

    public HintItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The key is built on every hover: a description id of item.x.y reads its line from
        // item.x.y.tooltip, and a missing translation shows the raw key.
        tooltip.add(Component.translatable(getDescriptionId() + ".tooltip").withStyle(ChatFormatting.GRAY));
    }
}
