package com.obnerel.voltium.cable;

import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

/** A bucket of liquid nitrogen; FluidBucketWrapper reads its fluid. */
public class LiquidNitrogenBucketItem extends BucketItem {

    public LiquidNitrogenBucketItem(Fluid fluid, Item.Properties properties) {
        super(fluid, properties);
    }
}
