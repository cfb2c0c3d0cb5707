package com.obnerel.voltium;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The mod config.
 */
public final class Config
{
    /**
     * Every value below is defined on this one builder inside the static block, and its place in
     * the file comes from push and pop. Each push opens a section and must be closed by exactly
     * one pop, or every later key lands under the wrong path. Key names such as "fePerTick",
     * "buffer", "limit" and "copper" recur in many sections and stay apart only through that
     * nesting. Each value is checked only against its own range. Pairs such as minMast and
     * maxMast, gustMin and gustMax, minPower and maxPower, or warnTemperature and scramTemperature
     * are not checked against each other here.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /** Coal generator: energy per tick while it burns, in FE. */
    public static final ModConfigSpec.IntValue COAL_FE_PER_TICK;
    /** Coal generator: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue COAL_BUFFER;
    /**
     * Coal generator: how long one piece of fuel burns, in percent of its furnace
     * burn time. At 100 one coal (1600 furnace ticks) burns for 1600 ticks.
     */
    public static final ModConfigSpec.IntValue COAL_FUEL_EFFICIENCY;

    /** Boiler: steam per tick, in mB. */
    public static final ModConfigSpec.IntValue BOILER_STEAM_PER_TICK;
    /** Boiler: steam made from one mB of water. */
    public static final ModConfigSpec.IntValue BOILER_STEAM_PER_WATER;
    /** Boiler: water tank size in mB. */
    public static final ModConfigSpec.IntValue BOILER_WATER_TANK;
    /** Boiler: steam tank size in mB. */
    public static final ModConfigSpec.IntValue BOILER_STEAM_TANK;
    /**
     * Boiler: how long one piece of fuel burns, in percent of its furnace burn
     * time, like the coal generator: at 50 one coal burns for 800 ticks.
     */
    public static final ModConfigSpec.IntValue BOILER_FUEL_EFFICIENCY;

    /** Turbine: most energy per tick, in FE per tick. */
    public static final ModConfigSpec.IntValue TURBINE_FE_PER_TICK;
    /** Turbine: energy per mB of steam. */
    public static final ModConfigSpec.IntValue TURBINE_FE_PER_STEAM;
    /** Turbine: steam tank size in mB. */
    public static final ModConfigSpec.IntValue TURBINE_STEAM_TANK;
    /** Turbine: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue TURBINE_BUFFER;

    /**
     * Shared by all structures built from several blocks: how often a
     * structure is rechecked without cause, in ticks. A changed part of a
     * structure triggers a check at once.
     */
    public static final ModConfigSpec.IntValue MULTIBLOCK_RECHECK_INTERVAL;
    /**
     * Shared by all structures built from several blocks: how many blocks one
     * controller looks at per tick while it checks its structure. Large
     * structures are checked over several ticks.
     */
    public static final ModConfigSpec.IntValue MULTIBLOCK_SCAN_BLOCKS_PER_TICK;

    /** Wind turbine: energy per tick (FE) at a height factor of 1, clear weather and gust factor 1. */
    public static final ModConfigSpec.IntValue WIND_BASE_POWER;
    /** Wind turbine: most energy per tick, in FE per tick. */
    public static final ModConfigSpec.IntValue WIND_MAX_POWER;
    /** Wind turbine: height factor of a nacelle at sea level or below. */
    public static final ModConfigSpec.DoubleValue WIND_HEIGHT_AT_SEA_LEVEL;
    /** Wind turbine: height factor gain per block above sea level. */
    public static final ModConfigSpec.DoubleValue WIND_HEIGHT_PER_BLOCK;
    /** Wind turbine: the height factor never rises above this. */
    public static final ModConfigSpec.DoubleValue WIND_HEIGHT_MAX;
    /** Wind turbine: weather factor while it rains or snows; clear weather is 1. */
    public static final ModConfigSpec.DoubleValue WIND_RAIN_FACTOR;
    /** Wind turbine: weather factor during a thunderstorm. */
    public static final ModConfigSpec.DoubleValue WIND_THUNDER_FACTOR;
    /** Wind turbine: the gust factor swings slowly between this and gustMax. */
    public static final ModConfigSpec.DoubleValue WIND_GUST_MIN;
    /** Wind turbine: upper end of the gust factor. */
    public static final ModConfigSpec.DoubleValue WIND_GUST_MAX;
    /** Wind turbine: length of the longest gust wave in ticks (shorter waves ride on it). */
    public static final ModConfigSpec.IntValue WIND_GUST_PERIOD;
    /** Wind turbine: shortest mast (blocks) a nacelle needs under it. */
    public static final ModConfigSpec.IntValue WIND_MIN_MAST;
    /** Wind turbine: tallest mast (blocks) under a nacelle. */
    public static final ModConfigSpec.IntValue WIND_MAX_MAST;
    /** Wind turbine: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue WIND_BUFFER;
    /** Wind turbine: ticks between two routine checks of mast, sky and rotor area. */
    public static final ModConfigSpec.IntValue WIND_CHECK_INTERVAL;

    /** Water wheel: energy per tick (FE) with flowing water in all eight adjacent blocks. */
    public static final ModConfigSpec.IntValue WHEEL_FE_PER_TICK;
    /** Water wheel: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue WHEEL_BUFFER;
    /** Water wheel: ticks between two routine checks of the adjacent blocks. */
    public static final ModConfigSpec.IntValue WHEEL_CHECK_INTERVAL;

    /** Gas well: most yield per tick, in mB (yield factor 100 %). */
    public static final ModConfigSpec.IntValue WELL_MAX_OUTPUT;
    /** Gas well: internal gas tank in mB. */
    public static final ModConfigSpec.IntValue WELL_TANK;
    /** Gas well: yield of the poorest chunks in percent of maxOutput; no chunk is empty. */
    public static final ModConfigSpec.IntValue WELL_MIN_RICHNESS;
    /**
     * Gas well: shaping of the richness distribution. A uniform random number
     * is taken to this power, so values above 1 make rich chunks rarer; the
     * yield is {@code minRichness + (100 - minRichness) * r^exponent} percent.
     */
    public static final ModConfigSpec.DoubleValue WELL_RICHNESS_EXPONENT;

    /** Gas turbine: output part independent of its length, in FE per tick. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_BASE_POWER;
    /** Gas turbine: output per block of total length, in FE per tick. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_POWER_PER_LENGTH;
    /** Gas turbine: gas part independent of its length, in mB per tick. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_BASE_GAS;
    /** Gas turbine: gas per block of total length, in mB per tick. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_GAS_PER_LENGTH;
    /** Gas turbine: part of the gas consumed while its buffer is full, in percent. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_IDLE_GAS;
    /** Gas turbine: ticks to reach full speed from standstill. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_RAMP_UP;
    /** Gas turbine: ticks to stop after gas runs out. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_RAMP_DOWN;
    /** Gas turbine: output grows superlinearly with speed: output = maxOutput * speed^exponent. */
    public static final ModConfigSpec.DoubleValue GAS_TURBINE_POWER_EXPONENT;
    /** Gas turbine: internal gas tank in mB. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_GAS_TANK;
    /** Gas turbine: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue GAS_TURBINE_BUFFER;
    /**
     * Gas turbine: exhaust damage, 0 to switch it off. Applied twice a second
     * to whoever stands in the block directly behind the exhaust while the
     * turbine is running. Blocks are never set on fire.
     */
    public static final ModConfigSpec.DoubleValue GAS_TURBINE_EXHAUST_DAMAGE;

    /** Geothermal plant: rated output at its minimum height (5), at full heat, in FE per tick. */
    public static final ModConfigSpec.IntValue GEO_BASE_POWER;
    /** Geothermal plant: rated output that every layer above the minimum height adds, in FE per tick. */
    public static final ModConfigSpec.IntValue GEO_POWER_PER_LAYER;
    /** Geothermal plant: water used per tick at the minimum height, in mB. */
    public static final ModConfigSpec.IntValue GEO_BASE_WATER;
    /** Geothermal plant: water per tick that every layer above the minimum height adds, in mB. */
    public static final ModConfigSpec.IntValue GEO_WATER_PER_LAYER;
    /** Geothermal plant: output without water, in percent of the watered output. */
    public static final ModConfigSpec.IntValue GEO_DRY_POWER;
    /**
     * Geothermal plant: a borehole that ends at this height or above finds no
     * heat in the depth (0 %). From here down the heat rises evenly to 100 %
     * at {@code hotLayersAboveBottom} above the bottom of the world.
     */
    public static final ModConfigSpec.IntValue GEO_COLD_Y;
    /**
     * Geothermal plant: the heat reaches 100 % this many blocks above the
     * bottom of the world - and everywhere below. Every borehole down to the
     * bedrock is therefore full heat. Only counts in dimensions whose bottom
     * is deeper than {@code coldY}: a world like the Nether or the End has no
     * heat in the depth - only lava about the end of the borehole warms it up
     * there.
     */
    public static final ModConfigSpec.IntValue GEO_HOT_LAYERS;
    /** Geothermal plant: heat bonus per lava source next to the end of the borehole, in percent. */
    public static final ModConfigSpec.IntValue GEO_LAVA_BONUS;
    /** Geothermal plant: the most the lava bonus adds, in percent. */
    public static final ModConfigSpec.IntValue GEO_LAVA_BONUS_MAX;
    /** Geothermal plant: lava counts within this many blocks around the lowest pipe, every direction. */
    public static final ModConfigSpec.IntValue GEO_LAVA_RADIUS;
    /** Geothermal plant: ticks for the delivery to go from 0 % to 100 % and back. */
    public static final ModConfigSpec.IntValue GEO_RAMP;
    /** Geothermal plant: ticks between two routine looks at the borehole and the lava around its end. */
    public static final ModConfigSpec.IntValue GEO_BOREHOLE_INTERVAL;
    /** Geothermal plant: water tank size in mB. */
    public static final ModConfigSpec.IntValue GEO_WATER_TANK;
    /** Geothermal plant: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue GEO_BUFFER;

    /** Solar tower: energy per mirror at the full sun, in FE per tick. */
    public static final ModConfigSpec.IntValue SOLAR_POWER_PER_MIRROR;
    /** Solar tower: most energy per tick, in FE per tick. */
    public static final ModConfigSpec.IntValue SOLAR_MAX_POWER;
    /** Solar tower: mirrors count within the tower height plus this many blocks around its axis. */
    public static final ModConfigSpec.IntValue SOLAR_RADIUS_EXTRA;
    /** Solar tower: mirror checks (sky and line of sight) per tick, one after the other. */
    public static final ModConfigSpec.IntValue SOLAR_MIRRORS_PER_TICK;
    /** Solar tower: energy one molten-salt tank in the lowest two layers holds, in FE. */
    public static final ModConfigSpec.IntValue SOLAR_SALT_PER_TANK;
    /** Solar tower: share of the heat that goes into the salt store by day, in percent. */
    public static final ModConfigSpec.IntValue SOLAR_CHARGE;
    /**
     * Solar tower: what the salt store gives at night and in rain, in percent
     * of the best output of the last day.
     */
    public static final ModConfigSpec.IntValue SOLAR_DISCHARGE;
    /** Solar tower: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue SOLAR_BUFFER;

    /** Fission reactor: energy per tick a fuel cell makes on its own (control 100 %, no neighbour), in FE. */
    public static final ModConfigSpec.IntValue REACTOR_BASE_POWER;
    /** Fission reactor: energy bonus per neighbouring fuel cell, in percent of the base. */
    public static final ModConfigSpec.IntValue REACTOR_NEIGHBOUR_BONUS;
    /** Fission reactor: heat bonus per neighbouring fuel cell, in percent of the base. */
    public static final ModConfigSpec.IntValue REACTOR_NEIGHBOUR_HEAT;
    /** Fission reactor: heat each neighbouring control rod takes off a fuel cell, in percent of the base. */
    public static final ModConfigSpec.IntValue REACTOR_ROD_COOLING;
    /** Fission reactor: degrees the core settles at for the (shaped) heat of a fully run, lone cell. */
    public static final ModConfigSpec.IntValue REACTOR_TEMPERATURE_PER_HEAT;
    /** Fission reactor: the core warns from this many degrees. */
    public static final ModConfigSpec.IntValue REACTOR_WARN_TEMPERATURE;
    /** Fission reactor: the core shuts the reactor down at this many degrees. */
    public static final ModConfigSpec.IntValue REACTOR_SCRAM_TEMPERATURE;
    /** Fission reactor: hundredths of a degree per tick the core warms up towards the settle point. */
    public static final ModConfigSpec.IntValue REACTOR_HEAT_UP;
    /** Fission reactor: hundredths of a degree per tick the core cools down. */
    public static final ModConfigSpec.IntValue REACTOR_COOL_DOWN;
    /** Fission reactor: hundredths of a degree per tick a running reactor without water warms up. */
    public static final ModConfigSpec.IntValue REACTOR_DRY_HEAT_UP;
    /** Fission reactor: energy made per mB of cooling water. */
    public static final ModConfigSpec.IntValue REACTOR_FE_PER_WATER;
    /** Fission reactor: water tank size in mB. */
    public static final ModConfigSpec.IntValue REACTOR_WATER_TANK;
    /** Fission reactor: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue REACTOR_BUFFER;
    /**
     * Fission reactor: ticks one fuel rod lasts in a cell with the control at
     * 100 %. At a lower setting it lasts longer.
     */
    public static final ModConfigSpec.IntValue REACTOR_FUEL_ROD_TICKS;
    /** Fission reactor: ticks until the reactor can start again after an emergency shutdown. */
    public static final ModConfigSpec.IntValue REACTOR_SCRAM_PAUSE;
    /** Fission reactor: share of the fuel rods in the cells that an emergency shutdown destroys, in percent. */
    public static final ModConfigSpec.IntValue REACTOR_SCRAM_ROD_LOSS;
    /** Fission reactor: from this much energy per tick of output the advancement for a reactor at full power is given. */
    public static final ModConfigSpec.IntValue REACTOR_FULL_POWER;
    /** Fission reactor: how many fuel cells switch their glow on or off per tick at most. */
    public static final ModConfigSpec.IntValue REACTOR_CELLS_PER_TICK;

    /** Fast breeder: energy per tick a core makes on its own (control 100 %, no neighbour), in FE. */
    public static final ModConfigSpec.IntValue BREEDER_BASE_POWER;
    /** Fast breeder: energy bonus per neighbouring core, in percent of the base. */
    public static final ModConfigSpec.IntValue BREEDER_NEIGHBOUR_BONUS;
    /** Fast breeder: energy per tick a single coolant tank lets the breeder make, in FE. */
    public static final ModConfigSpec.IntValue BREEDER_COOLING_PER_TANK;
    /** Fast breeder: energy made per mB of water. */
    public static final ModConfigSpec.IntValue BREEDER_FE_PER_WATER;
    /** Fast breeder: water tank size in mB. */
    public static final ModConfigSpec.IntValue BREEDER_WATER_TANK;
    /** Fast breeder: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue BREEDER_BUFFER;
    /**
     * Fast breeder: ticks one breeder fuel rod lasts in a core at full power.
     * Nothing is left of it - a breeder that runs lower uses its rods more
     * slowly.
     */
    public static final ModConfigSpec.IntValue BREEDER_FUEL_ROD_TICKS;
    /**
     * Fast breeder: ticks a blanket needs at full power to turn one spent fuel
     * rod into one fuel rod, when it touches a single core that holds a fuel
     * rod. A blanket between two cores with rods needs half as long.
     */
    public static final ModConfigSpec.IntValue BREEDER_BREED_TICKS;
    /** Fast breeder: from this much energy per tick of output the advancement for a breeder at full power is given. */
    public static final ModConfigSpec.IntValue BREEDER_FULL_POWER;
    /** Fast breeder: how many cores and blankets switch their glow on or off per tick. */
    public static final ModConfigSpec.IntValue BREEDER_CELLS_PER_TICK;

    /** Fusion ring: energy per tick the smallest ring (11 x 11) makes burning, in FE. */
    public static final ModConfigSpec.IntValue FUSION_MIN_POWER;
    /** Fusion ring: energy per tick the largest ring (21 x 21) makes burning, in FE. */
    public static final ModConfigSpec.IntValue FUSION_MAX_POWER;
    /** Fusion ring: energy in FE per channel block a ring needs to ignite. */
    public static final ModConfigSpec.IntValue FUSION_IGNITION_ENERGY;
    /** Fusion ring: ticks a charged ring heats up before it burns. */
    public static final ModConfigSpec.IntValue FUSION_IGNITION_TICKS;
    /** Fusion ring: energy made per mB of deuterium. */
    public static final ModConfigSpec.IntValue FUSION_FE_PER_DEUTERIUM;
    /**
     * Fusion ring: what a running ring with a full buffer still burns, in
     * percent of what it burns at full output - the plasma stays lit and
     * makes nothing.
     */
    public static final ModConfigSpec.IntValue FUSION_IDLE_DEUTERIUM;
    /** Fusion ring: deuterium tank size in mB. */
    public static final ModConfigSpec.IntValue FUSION_DEUTERIUM_TANK;
    /** Fusion ring: from this much energy per tick of output the advancement for the largest ring at full power is given. */
    public static final ModConfigSpec.IntValue FUSION_FULL_POWER;
    /** Fusion ring: how many coils switch their glow on or off per tick. */
    public static final ModConfigSpec.IntValue FUSION_COILS_PER_TICK;

    /** Deuterium extractor: ticks to make 1 mB of deuterium. */
    public static final ModConfigSpec.IntValue DEUTERIUM_TICKS_PER_MB;
    /** Deuterium extractor: water used per mB of deuterium, in mB. */
    public static final ModConfigSpec.IntValue DEUTERIUM_WATER_PER_MB;
    /** Deuterium extractor: energy per tick it uses while it works, in FE. */
    public static final ModConfigSpec.IntValue DEUTERIUM_ENERGY_PER_TICK;
    /** Deuterium extractor: water tank size in mB. */
    public static final ModConfigSpec.IntValue DEUTERIUM_WATER_TANK;
    /** Deuterium extractor: deuterium tank size in mB. */
    public static final ModConfigSpec.IntValue DEUTERIUM_TANK;
    /** Deuterium extractor: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue DEUTERIUM_BUFFER;

    /** Orbital solar: energy per tick one satellite beams down, in FE. */
    public static final ModConfigSpec.IntValue ORBITAL_POWER_PER_SATELLITE;
    /** Orbital solar: ticks from launching a satellite until it beams. */
    public static final ModConfigSpec.IntValue ORBITAL_LAUNCH_TICKS;
    /** Orbital solar: energy per launch in FE. The buffer collects it first, every time; the flight itself costs nothing more. */
    public static final ModConfigSpec.IntValue ORBITAL_LAUNCH_ENERGY;
    /** Orbital solar: the buffer holds its output of this many ticks, at most as many FE as fit in an int. */
    public static final ModConfigSpec.IntValue ORBITAL_BUFFER_TICKS;
    /** Orbital solar: columns of the field checked for open sky per tick. */
    public static final ModConfigSpec.IntValue ORBITAL_SKY_COLUMNS_PER_TICK;
    /** Orbital solar: how many antennas switch their glow on or off per tick. */
    public static final ModConfigSpec.IntValue ORBITAL_ANTENNAS_PER_TICK;
    /** Orbital solar: from this much energy per tick of output the advancement for a field at full power is given. */
    public static final ModConfigSpec.IntValue ORBITAL_FULL_POWER;

    /** Antimatter ring: net energy per tick the smallest ring (25 x 25) makes, in FE. */
    public static final ModConfigSpec.IntValue ANTIMATTER_MIN_POWER;
    /** Antimatter ring: net energy per tick the largest ring (33 x 33) makes, in FE. */
    public static final ModConfigSpec.IntValue ANTIMATTER_MAX_POWER;
    /** Antimatter ring: what the ring itself takes per point of its net output, in percent. */
    public static final ModConfigSpec.IntValue ANTIMATTER_RING_DRAW;
    /** Antimatter ring: energy in FE needed to fill a trap, per magnet of the ring. */
    public static final ModConfigSpec.IntValue ANTIMATTER_TRAP_PER_MAGNET;
    /** Antimatter ring: energy per tick a filling trap takes from the buffer at most. */
    public static final ModConfigSpec.IntValue ANTIMATTER_CHARGE_PER_TICK;
    /** Antimatter ring: energy per tick and magnet that holding the antimatter costs while the ring does not run. */
    public static final ModConfigSpec.IntValue ANTIMATTER_HOLD_PER_MAGNET;
    /**
     * Antimatter ring: ticks a full trap takes to decay completely once the
     * buffer can no longer hold it.
     */
    public static final ModConfigSpec.IntValue ANTIMATTER_DECAY_TICKS;
    /** Antimatter ring: energy per mB of deuterium annihilated, before the ring's own share. */
    public static final ModConfigSpec.IntValue ANTIMATTER_FE_PER_DEUTERIUM;
    /**
     * Antimatter ring: what a running ring burns at least, even with a full
     * buffer, in percent of what it burns at full output.
     */
    public static final ModConfigSpec.IntValue ANTIMATTER_IDLE_DEUTERIUM;
    /** Antimatter ring: deuterium tank size in mB. */
    public static final ModConfigSpec.IntValue ANTIMATTER_DEUTERIUM_TANK;
    /** Antimatter ring: the buffer holds its net output times this many ticks of running. */
    public static final ModConfigSpec.IntValue ANTIMATTER_BUFFER_TICKS;
    /** Antimatter ring: from this much energy per tick the advancement for the largest ring at full power is given. */
    public static final ModConfigSpec.IntValue ANTIMATTER_FULL_POWER;
    /** Antimatter ring: how many magnets switch their glow on or off per tick. */
    public static final ModConfigSpec.IntValue ANTIMATTER_MAGNETS_PER_TICK;

    /** Black hole: output per tick of the smallest cage (41), in FE. */
    public static final ModConfigSpec.IntValue SINGULARITY_MIN_POWER;
    /** Black hole: output per tick of the largest cage (47), in FE. */
    public static final ModConfigSpec.IntValue SINGULARITY_MAX_POWER;
    /** Black hole: energy in FE needed to collapse the hole. */
    public static final ModConfigSpec.LongValue SINGULARITY_COLLAPSE_ENERGY;
    /** Black hole: energy per tick the collapse takes from the buffer. */
    public static final ModConfigSpec.IntValue SINGULARITY_COLLAPSE_PER_TICK;
    /** Black hole: the buffer holds that many ticks of running. */
    public static final ModConfigSpec.IntValue SINGULARITY_BUFFER_TICKS;
    /** Black hole: the most mass the hole can have; a hole with no room for matter takes nothing. */
    public static final ModConfigSpec.IntValue SINGULARITY_MAX_MASS;
    /** Black hole: mass of a freshly collapsed hole. */
    public static final ModConfigSpec.IntValue SINGULARITY_START_MASS;
    /**
     * Black hole: mass added per item, whatever the item. With the defaults one
     * item a second keeps the hole in the smallest cage as it is.
     */
    public static final ModConfigSpec.IntValue SINGULARITY_MASS_PER_ITEM;
    /** Black hole: mass lost per tick in the smallest cage, at any output. */
    public static final ModConfigSpec.IntValue SINGULARITY_EVAPORATION_SMALLEST;
    /** Black hole: mass lost per tick in the largest cage, at any output. */
    public static final ModConfigSpec.IntValue SINGULARITY_EVAPORATION_LARGEST;
    /** Black hole: ticks a broken cage keeps the hole, the mass and the collapse. */
    public static final ModConfigSpec.IntValue SINGULARITY_GRACE_TICKS;
    /** Black hole: blocks of free space inside the cage that are looked at per tick. */
    public static final ModConfigSpec.IntValue SINGULARITY_FREE_SPACE_PER_TICK;
    /** Black hole: from this much output per tick the advancement for the largest cage at full power is given. */
    public static final ModConfigSpec.IntValue SINGULARITY_FULL_POWER;

    /** Zero-point resonator: output per tick of the lowest tower (41) when perfectly tuned, in FE. */
    public static final ModConfigSpec.IntValue ZPE_MIN_POWER;
    /** Zero-point resonator: output per tick of the highest tower (47) when perfectly tuned, in FE. */
    public static final ModConfigSpec.IntValue ZPE_MAX_POWER;
    /** Zero-point resonator: energy in FE needed to start the field. */
    public static final ModConfigSpec.LongValue ZPE_START_ENERGY;
    /** Zero-point resonator: energy per tick the start takes from the buffer. */
    public static final ModConfigSpec.IntValue ZPE_START_PER_TICK;
    /** Zero-point resonator: the buffer holds the full output that many ticks. */
    public static final ModConfigSpec.IntValue ZPE_BUFFER_TICKS;
    /** Zero-point resonator: sharpness of the resonance in steps of the frequency. */
    public static final ModConfigSpec.DoubleValue ZPE_BANDWIDTH;
    /** Zero-point resonator: below this share of the full output in percent a running field collapses. */
    public static final ModConfigSpec.IntValue ZPE_COLLAPSE_PERCENT;
    /** Zero-point resonator: below this share of the full output in percent a running field drifts. */
    public static final ModConfigSpec.IntValue ZPE_WARN_PERCENT;
    /** Zero-point resonator: ticks per slow swing of the resonance without stabilizers. */
    public static final ModConfigSpec.IntValue ZPE_DRIFT_PERIOD;
    /** Zero-point resonator: plates and core blocks that light up per tick. */
    public static final ModConfigSpec.IntValue ZPE_PLATES_PER_TICK;
    /** Zero-point resonator: from this much output per tick the advancement for the highest tower at full power is given. */
    public static final ModConfigSpec.IntValue ZPE_FULL_POWER;

    /** Copper cable: energy per tick one network carries at most, in FE. */
    public static final ModConfigSpec.IntValue CABLE_COPPER_LIMIT;
    /** Copper cable: damage of one shock from a bare copper cable. */
    public static final ModConfigSpec.DoubleValue CABLE_COPPER_SHOCK;
    /** Cables: ticks between two shocks of one bare-cable block. */
    public static final ModConfigSpec.IntValue CABLE_SHOCK_INTERVAL;
    /** Medium-voltage cable: energy per tick one network carries at most, in FE. */
    public static final ModConfigSpec.IntValue CABLE_MEDIUM_LIMIT;
    /** Medium-voltage cable: damage of one shock from a bare cable. */
    public static final ModConfigSpec.DoubleValue CABLE_MEDIUM_SHOCK;
    /** High-voltage cable: energy per tick one network carries at most, in FE. */
    public static final ModConfigSpec.IntValue CABLE_HIGH_LIMIT;
    /** High-voltage cable: damage of one shock from a bare cable. */
    public static final ModConfigSpec.DoubleValue CABLE_HIGH_SHOCK;
    /** Superconductor cable: energy per tick a network carries while its cryo stations hold enough liquid nitrogen. */
    public static final ModConfigSpec.IntValue CABLE_SUPERCONDUCTOR_LIMIT;
    /** Superconductor cable: energy per tick a network without enough cooling carries. */
    public static final ModConfigSpec.IntValue CABLE_SUPERCONDUCTOR_UNCOOLED_LIMIT;
    /** Superconductor cable: cable blocks that one mB of liquid nitrogen per second keeps cold. */
    public static final ModConfigSpec.IntValue CABLE_SUPERCONDUCTOR_BLOCKS_PER_MB;
    /** Field conductor: energy per tick one network carries at most, in FE. */
    public static final ModConfigSpec.IntValue CABLE_FIELD_LIMIT;
    /** Field conductor: FE per tick a network takes per cable block from the energy it carries. */
    public static final ModConfigSpec.IntValue CABLE_FIELD_UPKEEP;
    /** Air separator: energy per tick it uses, in FE. */
    public static final ModConfigSpec.IntValue AIR_SEPARATOR_ENERGY_PER_TICK;
    /** Air separator: ticks it takes to separate 1 mB of liquid nitrogen. */
    public static final ModConfigSpec.IntValue AIR_SEPARATOR_TICKS_PER_MB;
    /** Air separator: liquid nitrogen tank size in mB. */
    public static final ModConfigSpec.IntValue AIR_SEPARATOR_TANK;
    /** Air separator: internal energy buffer in FE. */
    public static final ModConfigSpec.IntValue AIR_SEPARATOR_BUFFER;
    /** Cryo station: liquid nitrogen tank size in mB. */
    public static final ModConfigSpec.IntValue CRYO_STATION_TANK;
    /**
     * Cables: block ids ("namespace:path") of cables or pipes of other mods that
     * our cables should not connect to. In addition to the entries of the block
     * tag voltium:foreign_cables. Machines of other mods always connect
     * directly.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> CABLE_FOREIGN_BLOCKS;
    /**
     * Energy storage: biggest structure in blocks, and biggest span in blocks
     * along an axis. Bigger structures do nothing.
     */
    public static final ModConfigSpec.IntValue STORAGE_MAX_BLOCKS;
    /**
     * Largest extent along each axis, in blocks. It shares its comment with STORAGE_MAX_BLOCKS
     * above.
     */
    public static final ModConfigSpec.IntValue STORAGE_MAX_SPAN;
    /** Energy storage, per tier (copper, medium, high, superconductor, field). */
    public static final ModConfigSpec.IntValue[] STORAGE_TRANSFER = new ModConfigSpec.IntValue[5];
    /**
     * Filled by the tier loop in the static block, index 0 to 4 in the order copper, medium, high,
     * superconductor, field. Until that loop has run, every entry is null. This is a long because
     * the larger tiers hold more than an int can.
     */
    public static final ModConfigSpec.LongValue[] STORAGE_CAPACITY = new ModConfigSpec.LongValue[5];
    /**
     * Same tier index as STORAGE_TRANSFER. It is the rate per storage charger per tick, shared by
     * the items in its slots.
     */
    public static final ModConfigSpec.IntValue[] STORAGE_CHARGE = new ModConfigSpec.IntValue[5];

    /** Fluid pipes: fluid in mB one copper pipe takes in per tick at most, and its capacity. */
    public static final ModConfigSpec.IntValue PIPE_COPPER_THROUGHPUT;
    /**
     * Fluid in mB one copper pipe block holds. It shares its comment with the throughput above.
     */
    public static final ModConfigSpec.IntValue PIPE_COPPER_CAPACITY;
    /** Fluid pipes: the same for steel pipes. */
    public static final ModConfigSpec.IntValue PIPE_STEEL_THROUGHPUT;
    /**
     * Fluid in mB one steel pipe block holds. It shares its comment with the throughput above.
     */
    public static final ModConfigSpec.IntValue PIPE_STEEL_CAPACITY;
    /** Fluid pipes: the same for main pipes, the thick ones. */
    public static final ModConfigSpec.IntValue PIPE_MAIN_THROUGHPUT;
    /**
     * Fluid in mB one main pipe block holds. It shares its comment with the throughput above.
     */
    public static final ModConfigSpec.IntValue PIPE_MAIN_CAPACITY;
    /** Tanks: biggest outer size along an axis, in blocks (all tiers). */
    public static final ModConfigSpec.IntValue TANK_MAX_SIZE;
    /** Tanks: buckets per block of outer volume, per tier (copper, steel, reinforced). */
    public static final ModConfigSpec.IntValue[] TANK_BUCKETS_PER_BLOCK = new ModConfigSpec.IntValue[3];

    /**
     * Built last in the static block, so every define call has to come before build(). Like every
     * other final field here, it is assigned exactly once in the static block. A new field without
     * an assignment there does not compile.
     */
    public static final ModConfigSpec SPEC;

    static {
        BUILDER.comment("Coal generator: one block that burns furnace fuel.").push("coalGenerator");
        // At 200 FE per tick one coal (1600 ticks at 100 %) gives 320000 FE. The default 40000
        // buffer holds 200 ticks of output.
        COAL_FE_PER_TICK = BUILDER
            .comment("Energy the coal generator makes per tick while it burns, in FE.")
            .defineInRange("fePerTick", 200, 1, 1_000_000);
        COAL_BUFFER = BUILDER
            .comment("Internal energy buffer in FE. The fire pauses when it is full.")
            .defineInRange("buffer", 40_000, 1, 1_000_000_000);
        // The upper bound 10000 lets one piece burn 100 times its furnace time.
        COAL_FUEL_EFFICIENCY = BUILDER
            .comment("How long a piece of fuel burns, in percent of its furnace burn time.",
                     "At 100 one coal (1600 furnace ticks) burns for 1600 ticks and yields 1600 x fePerTick.")
            .defineInRange("fuelEfficiencyPercent", 100, 1, 10_000);
        BUILDER.pop();

        BUILDER.comment("Boiler: a hollow 3x3x3 structure that turns water and fuel into steam.").push("boiler");
        // At 80 mB of steam per tick and 10 mB of steam per mB of water, the boiler uses 8 mB of
        // water per tick.
        BOILER_STEAM_PER_TICK = BUILDER
            .comment("Steam the boiler makes per tick while it burns, in mB.")
            .defineInRange("steamPerTick", 80, 1, 1_000_000);
        BOILER_STEAM_PER_WATER = BUILDER
            .comment("Steam in mB that one mB of water turns into.")
            .defineInRange("steamPerWater", 10, 1, 1000);
        BOILER_WATER_TANK = BUILDER
            .comment("Size of the water tank in mB.")
            .defineInRange("waterTank", 8000, 100, 100_000_000);
        BOILER_STEAM_TANK = BUILDER
            .comment("Size of the steam tank in mB. The fire pauses when it is full.")
            .defineInRange("steamTank", 8000, 100, 100_000_000);
        // One coal gives 800 x 80 = 64000 mB of steam at the defaults.
        BOILER_FUEL_EFFICIENCY = BUILDER
            .comment("How long a piece of fuel burns in the boiler, in percent of its furnace burn time.",
                     "At 50 one coal burns for 800 ticks and yields 800 x steamPerTick mB of steam.")
            .defineInRange("fuelEfficiencyPercent", 50, 1, 10_000);
        BUILDER.pop();

        BUILDER.comment("Steam turbine: one block that turns steam into energy.").push("turbine");
        // At 10 FE per mB, 800 FE per tick takes 80 mB of steam per tick. That is one boiler's
        // default steamPerTick.
        TURBINE_FE_PER_TICK = BUILDER
            .comment("Energy the turbine makes per tick at most, in FE.")
            .defineInRange("fePerTick", 800, 1, 1_000_000);
        TURBINE_FE_PER_STEAM = BUILDER
            .comment("Energy in FE that one mB of steam yields.")
            .defineInRange("fePerSteam", 10, 1, 100_000);
        TURBINE_STEAM_TANK = BUILDER
            .comment("Size of the steam tank in mB.")
            .defineInRange("steamTank", 4000, 100, 100_000_000);
        TURBINE_BUFFER = BUILDER
            .comment("Internal energy buffer in FE. The turbine stops taking steam when it is full.")
            .defineInRange("buffer", 160_000, 1, 1_000_000_000);
        BUILDER.pop();

        BUILDER.comment("Structures built from several blocks.").push("multiblock");
        // The bounds allow a routine check at most once a second (20) and at least once an hour
        // (72000).
        MULTIBLOCK_RECHECK_INTERVAL = BUILDER
            .comment("Ticks between two routine checks of a structure. A changed part triggers a check at once.")
            .defineInRange("recheckInterval", 100, 20, 72_000);
        MULTIBLOCK_SCAN_BLOCKS_PER_TICK = BUILDER
            .comment("Blocks one controller looks at per tick while it checks its structure.",
                     "Large structures are checked over several ticks.")
            .defineInRange("scanBlocksPerTick", 4096, 64, 1_000_000);
        BUILDER.pop();

        // In a thunderstorm at the greatest height and gust, 1000 x 1.6 x 1.6 x 1.2 = 3072, which
        // maxPower cuts to 2500. At sea level, in clear weather and at the weakest gust, 1000 x
        // 0.6 x 1 x 0.7 = 420.
        BUILDER.comment("Wind turbine: a nacelle on a mast, with a free square in front of it for the rotor.",
                        "Output = basePower x height factor x weather factor x gust, never more than maxPower.")
            .push("windTurbine");
        WIND_BASE_POWER = BUILDER
            .comment("Energy per tick in FE at a height factor of 1, in clear weather and with a gust factor of 1.")
            .defineInRange("basePower", 1000, 1, 1_000_000);
        WIND_MAX_POWER = BUILDER
            .comment("The most a wind turbine ever makes per tick, in FE.")
            .defineInRange("maxPower", 2500, 1, 1_000_000);
        WIND_HEIGHT_AT_SEA_LEVEL = BUILDER
            .comment("Height factor of a nacelle at sea level or below.")
            .defineInRange("heightFactorAtSeaLevel", 0.6, 0.0, 100.0);
        // The default heightFactorMax of 1.6 is reached at 0.6 + 0.01 x 100, that is 100 blocks
        // above sea level.
        WIND_HEIGHT_PER_BLOCK = BUILDER
            .comment("What the height factor gains per block the nacelle sits above sea level.",
                     "With the defaults the factor is 1 at 40 blocks above sea level.")
            .defineInRange("heightFactorPerBlock", 0.01, 0.0, 10.0);
        WIND_HEIGHT_MAX = BUILDER
            .comment("The height factor never rises above this.")
            .defineInRange("heightFactorMax", 1.6, 0.0, 100.0);
        WIND_RAIN_FACTOR = BUILDER
            .comment("Weather factor while it rains or snows. Clear weather is 1.")
            .defineInRange("rainFactor", 1.3, 0.0, 100.0);
        WIND_THUNDER_FACTOR = BUILDER
            .comment("Weather factor during a thunderstorm.")
            .defineInRange("thunderFactor", 1.6, 0.0, 100.0);
        WIND_GUST_MIN = BUILDER
            .comment("The gust factor swings slowly between gustMin and gustMax. It depends on the game time and on",
                     "where the turbine stands, so turbines far apart are not in step.")
            .defineInRange("gustMin", 0.7, 0.0, 100.0);
        WIND_GUST_MAX = BUILDER
            .comment("Upper end of the gust factor.")
            .defineInRange("gustMax", 1.2, 0.0, 100.0);
        WIND_GUST_PERIOD = BUILDER
            .comment("Length of the longest wave of the gust in ticks; shorter waves ride on it.")
            .defineInRange("gustPeriod", 1200, 20, 1_000_000);
        // The default of 3 equals the 3 blocks the rotor reaches below the nacelle.
        WIND_MIN_MAST = BUILDER
            .comment("Mast blocks a nacelle needs under it at least. The rotor reaches 3 blocks below the nacelle:",
                     "on a shorter mast it only turns where the ground in front of the mast lies lower.")
            .defineInRange("minMast", 3, 1, 64);
        WIND_MAX_MAST = BUILDER
            .comment("Mast blocks a nacelle may have under it at most.")
            .defineInRange("maxMast", 12, 1, 64);
        WIND_BUFFER = BUILDER
            .comment("Internal energy buffer in FE. When it is full, nothing more is made; the rotor keeps turning.")
            .defineInRange("buffer", 200_000, 1, 1_000_000_000);
        WIND_CHECK_INTERVAL = BUILDER
            .comment("Ticks between two routine checks of mast, sky and rotor area. A changed neighbour or mast block",
                     "triggers a check at once.")
            .defineInRange("checkInterval", 20, 1, 72_000);
        BUILDER.pop();

        BUILDER.comment("Water wheel: one block with eight free blocks around it, driven by flowing water in them.")
            .push("waterWheel");
        // Each of the eight blocks gives 1200 / 8 = 150 FE per tick.
        WHEEL_FE_PER_TICK = BUILDER
            .comment("Energy per tick in FE with flowing water in all eight blocks around the wheel.",
                     "Fewer blocks give the same share of it. Source blocks do not count.")
            .defineInRange("fePerTick", 1200, 1, 1_000_000);
        WHEEL_BUFFER = BUILDER
            .comment("Internal energy buffer in FE. When it is full, nothing more is made; the wheel keeps turning.")
            .defineInRange("buffer", 100_000, 1, 1_000_000_000);
        WHEEL_CHECK_INTERVAL = BUILDER
            .comment("Ticks between two routine checks of the blocks around the wheel.")
            .defineInRange("checkInterval", 20, 1, 72_000);
        BUILDER.pop();

        BUILDER.comment("Gas well: draws natural gas out of the chunk it stands in, without power and without end.",
                        "How much a chunk yields follows from the world seed and the chunk: most chunks are poor, a few are rich.",
                        "Only the well that was placed first in a chunk works.")
            .push("gasWell");
        // 28 + 8 x 9 = 100 mB per tick, the gas of one length-9 turbine at the gasTurbine
        // defaults.
        WELL_MAX_OUTPUT = BUILDER
            .comment("Gas per tick in mB that a well makes in a chunk with a yield of 100 %.",
                     "With the defaults that is just what one gas turbine of length 9 burns.")
            .defineInRange("maxOutput", 100, 1, 1_000_000);
        WELL_TANK = BUILDER
            .comment("Internal gas tank in mB.")
            .defineInRange("tank", 16_000, 1, 100_000_000);
        // The lower bound of 1 keeps every chunk above zero. At 100 every chunk yields maxOutput.
        WELL_MIN_RICHNESS = BUILDER
            .comment("The yield of the poorest chunk in per cent. No chunk is empty.")
            .defineInRange("minRichnessPercent", 5, 1, 100);
        WELL_RICHNESS_EXPONENT = BUILDER
            .comment("Yield = min + (100 % - min) x random ^ exponent, random between 0 and 1 per chunk.",
                     "1 spreads the chunks evenly; higher values make rich chunks rarer. With 2 the average is about 37 %.")
            .defineInRange("richnessExponent", 2.0, 0.1, 10.0);
        BUILDER.pop();

        // Length 5 gives 1000 + 1000 x 5 = 6000 FE and 28 + 8 x 5 = 68 mB per tick. Length 9 gives
        // 10000 FE and 100 mB.
        BUILDER.comment("Gas turbine: a lying structure, 3x3 across and 5 to 9 blocks long.",
                        "Rated output = basePower + powerPerLength x length, gas = baseGas + gasPerLength x length.",
                        "With the defaults: 6,000 FE/t for 68 mB/t at length 5, 10,000 FE/t for 100 mB/t at length 9.")
            .push("gasTurbine");
        GAS_TURBINE_BASE_POWER = BUILDER
            .comment("Part of the rated output in FE per tick that does not depend on the length.")
            .defineInRange("basePower", 1000, 0, 100_000_000);
        GAS_TURBINE_POWER_PER_LENGTH = BUILDER
            .comment("Rated output in FE per tick that every block of length adds.")
            .defineInRange("powerPerLength", 1000, 0, 10_000_000);
        GAS_TURBINE_BASE_GAS = BUILDER
            .comment("Part of the gas burnt per tick in mB that does not depend on the length.")
            .defineInRange("baseGas", 28, 0, 1_000_000);
        GAS_TURBINE_GAS_PER_LENGTH = BUILDER
            .comment("Gas burnt per tick in mB that every block of length adds. The turbine burns the full amount",
                     "from the moment it is lit, also while it is still coming up to speed.")
            .defineInRange("gasPerLength", 8, 0, 1_000_000);
        // At length 9 an idle turbine burns 20 % of 100 = 20 mB per tick.
        GAS_TURBINE_IDLE_GAS = BUILDER
            .comment("Gas a turbine burns while its buffer is full, in per cent of the full amount.",
                     "It keeps its speed then and makes no energy.")
            .defineInRange("idleGasPercent", 20, 0, 100);
        // 600 ticks is thirty seconds.
        GAS_TURBINE_RAMP_UP = BUILDER
            .comment("Ticks a turbine needs from standstill to full speed.")
            .defineInRange("rampUpTicks", 600, 1, 72_000);
        // 300 ticks is fifteen seconds, half the default ramp-up.
        GAS_TURBINE_RAMP_DOWN = BUILDER
            .comment("Ticks a turbine without gas needs from full speed to standstill.")
            .defineInRange("rampDownTicks", 300, 1, 72_000);
        // 0.5^1.5 ≈ 0.354. The bounds 1.0 to 4.0 keep speed^exponent at or below speed for a speed
        // between 0 and 1, so output never runs ahead of speed.
        GAS_TURBINE_POWER_EXPONENT = BUILDER
            .comment("Output = rated output x speed ^ exponent, speed between 0 and 1.",
                     "With 1.5 a turbine at half speed makes 35 % of its rated output.")
            .defineInRange("powerExponent", 1.5, 1.0, 4.0);
        GAS_TURBINE_GAS_TANK = BUILDER
            .comment("Gas tank of the turbine in mB.")
            .defineInRange("gasTank", 16_000, 1, 100_000_000);
        GAS_TURBINE_BUFFER = BUILDER
            .comment("Internal energy buffer in FE.")
            .defineInRange("buffer", 1_000_000, 1, 1_000_000_000);
        // 4.0 is two hearts per hit, so four hearts a second at two hits a second.
        GAS_TURBINE_EXHAUST_DAMAGE = BUILDER
            .comment("Damage (half hearts) to whoever stands in the block behind the exhaust of a running turbine,",
                     "twice a second. 0 switches it off. Blocks are never set on fire.")
            .defineInRange("exhaustDamage", 4.0, 0.0, 1000.0);
        BUILDER.pop();

        // Height 9 gives 14000 + 4000 x 4 = 30000 FE and 10 + 2 x 4 = 18 mB per tick. The factor
        // (height - 5) is 0 at the minimum height.
        BUILDER.comment("Geothermal plant: a standing structure, 3x3 wide and 5 to 9 blocks high, on a borehole of pipes.",
                        "Rated output = basePower + powerPerLayer x (height - 5), water = baseWater + waterPerLayer x (height - 5).",
                        "With the defaults: 14,000 FE/t for 10 mB/t at height 5, 22,000 for 14 at height 7, 30,000 for 18 at height 9.",
                        "What it really makes is the rated output x heat; the heat follows from how deep the borehole ends.")
            .push("geothermal");
        GEO_BASE_POWER = BUILDER
            .comment("Rated output in FE per tick of a plant of height 5, at a heat of 100 %.")
            .defineInRange("basePower", 14_000, 0, 100_000_000);
        GEO_POWER_PER_LAYER = BUILDER
            .comment("Rated output in FE per tick that every layer above height 5 adds.")
            .defineInRange("powerPerLayer", 4000, 0, 10_000_000);
        GEO_BASE_WATER = BUILDER
            .comment("Water in mB per tick that a plant of height 5 uses while it delivers.")
            .defineInRange("baseWater", 10, 0, 1_000_000);
        GEO_WATER_PER_LAYER = BUILDER
            .comment("Water in mB per tick that every layer above height 5 adds.")
            .defineInRange("waterPerLayer", 2, 0, 1_000_000);
        // At 50 a dry plant of height 5 at full heat makes 7000 FE per tick.
        GEO_DRY_POWER = BUILDER
            .comment("Output of a plant without water, in per cent of what it would make with water.")
            .defineInRange("dryPowerPercent", 50, 0, 100);
        GEO_COLD_Y = BUILDER
            .comment("A borehole that ends at this height or above finds no heat in the depth (0 %).",
                     "From here down the heat rises evenly.")
            .defineInRange("coldY", 0, -2032, 2031);
        // With a world bottom of -64 and the default 5, full heat starts at -59. Between coldY 0
        // and -59 the heat rises evenly, so a borehole ending at -30 gets about 30 / 59 ≈ 51 %.
        GEO_HOT_LAYERS = BUILDER
            .comment("The heat reaches 100 % where the borehole ends this many blocks above the bottom of the world or lower.",
                     "5 is the highest block that can lie right on the bedrock, so every borehole down to the bedrock is hot.",
                     "A world whose bottom is not below coldY (Nether, End) has no heat in the depth: only lava counts there.")
            .defineInRange("hotLayersAboveBottom", 5, 0, 256);
        // At 2 per source, 13 sources reach the default cap of 25 (26, cut to 25).
        GEO_LAVA_BONUS = BUILDER
            .comment("Per cent of heat that every lava source near the lower end of the borehole adds.")
            .defineInRange("lavaBonusPerBlock", 2, 0, 100);
        GEO_LAVA_BONUS_MAX = BUILDER
            .comment("The most that lava adds, in per cent of heat. The heat never exceeds 100 %.")
            .defineInRange("lavaBonusMax", 25, 0, 100);
        // At radius 3 the cube is 7 x 7 x 7 = 343 positions. At the upper bound of 8 it is 17^3 =
        // 4913.
        GEO_LAVA_RADIUS = BUILDER
            .comment("Lava counts within this many blocks around the lowest pipe, in every direction (a cube).")
            .defineInRange("lavaRadius", 3, 0, 8);
        // 100 ticks is five seconds.
        GEO_RAMP = BUILDER
            .comment("Ticks a plant needs from standstill to its full output, and back.")
            .defineInRange("rampTicks", 100, 1, 72_000);
        // 200 ticks is ten seconds. The lower bound 20 limits routine looks to once a second.
        GEO_BOREHOLE_INTERVAL = BUILDER
            .comment("Ticks between two routine looks at the borehole and the lava around its end.",
                     "A pipe that is placed or broken in the borehole is noticed at once.")
            .defineInRange("boreholeCheckInterval", 200, 20, 72_000);
        GEO_WATER_TANK = BUILDER
            .comment("Water tank of the plant in mB.")
            .defineInRange("waterTank", 16_000, 1, 100_000_000);
        GEO_BUFFER = BUILDER
            .comment("Internal energy buffer in FE.")
            .defineInRange("buffer", 2_000_000, 1, 1_000_000_000);
        BUILDER.pop();

        BUILDER.comment("Solar tower: a tower 3 x 3 wide and 9 to 21 blocks high with a field of mirrors around it.",
                        "It works by day and in dry weather only, in dimensions with a sky and a course of the day.")
            .push("solarTower");
        // 150 mirrors x 400 = 60000, the default maxPower.
        SOLAR_POWER_PER_MIRROR = BUILDER
            .comment("Energy in FE per tick that one mirror adds under the full sun.",
                     "A mirror counts within the radius of the tower and below its receiver, with open sky above it",
                     "and a free line to the receiver. It belongs to the nearest complete tower only.")
            .defineInRange("powerPerMirror", 400, 0, 1_000_000);
        SOLAR_MAX_POWER = BUILDER
            .comment("The most a tower makes, in FE per tick: 150 mirrors at 400 FE reach the 60000 it starts with.")
            .defineInRange("maxPower", 60_000, 0, 100_000_000);
        // At 3 a tower of 9 reaches 9 + 3 = 12 blocks and one of 21 reaches 21 + 3 = 24.
        SOLAR_RADIUS_EXTRA = BUILDER
            .comment("Mirrors count within this many blocks more than the tower is high, measured from its axis.",
                     "At 3 a tower of 9 layers reaches 12 blocks, one of 21 layers 24 blocks.")
            .defineInRange("radiusExtra", 3, 0, 16);
        SOLAR_MIRRORS_PER_TICK = BUILDER
            .comment("How many mirrors a tower looks at per tick (sky and line of sight), one after the other.",
                     "A higher value notices changes in the field sooner and costs more.")
            .defineInRange("mirrorsPerTick", 4, 1, 64);
        SOLAR_SALT_PER_TANK = BUILDER
            .comment("Energy in FE that one salt tank in the lowest two layers of the tower stores for the night.")
            .defineInRange("saltPerTank", 6_000_000, 0, 100_000_000);
        SOLAR_CHARGE = BUILDER
            .comment("Share of the heat that goes into the salt store by day, in percent, on top of what the tower",
                     "delivers. What a full energy buffer cannot take goes into the store as well.")
            .defineInRange("chargePercent", 20, 0, 100);
        // At a best day of 60000 FE per tick, 25 % is 15000. One 6000000 FE salt tank lasts 400
        // ticks at that rate.
        SOLAR_DISCHARGE = BUILDER
            .comment("What the salt store gives at night and in rain, in percent of the best output of the last day.")
            .defineInRange("dischargePercent", 25, 0, 100);
        SOLAR_BUFFER = BUILDER
            .comment("Internal energy buffer in FE.")
            .defineInRange("buffer", 4_000_000, 1, 1_000_000_000);
        BUILDER.pop();

        BUILDER.comment("Fission reactor: a hall 11 to 21 blocks wide (odd sizes only) and 9 high. On its floor stand",
                        "fuel cells and control rods in any pattern; fuel rods go in and spent ones come out at the controller and at ports.",
                        "Cells next to each other make more energy and far more heat; too hot, and the reactor shuts down.")
            .push("reactor");
        REACTOR_BASE_POWER = BUILDER
            .comment("Energy in FE per tick that one fuel cell with a rod makes on its own, with the control at 100 %.",
                     "At 240 a hall of 21 with four cells around every control rod (289 cells) makes about 119000 FE/t,",
                     "the same pattern in a hall of 11 (65 cells) about 26000 FE/t.")
            .defineInRange("basePower", 240, 0, 1_000_000);
        // Energy grows linearly, not squared. Four neighbours at 25 give 1 + 4 x 0.25 = 2 times
        // basePower, which is 480 FE per tick at 240.
        REACTOR_NEIGHBOUR_BONUS = BUILDER
            .comment("Extra energy of a cell for each of its four neighbours that is a cell with a rod, in percent.")
            .defineInRange("neighbourBonusPercent", 25, 0, 1000);
        // The heat factor is (1 + neighbours x percent / 100) squared. Four neighbours at 50 give
        // (1 + 2)^2 = 9, and one neighbour gives 1.5^2 = 2.25.
        REACTOR_NEIGHBOUR_HEAT = BUILDER
            .comment("Extra heat of a cell for each such neighbour, in percent. The sum is squared: with 50 a cell with",
                     "four neighbours is nine times as hot as one that stands alone.")
            .defineInRange("neighbourHeatPercent", 50, 0, 1000);
        REACTOR_ROD_COOLING = BUILDER
            .comment("How much heat each control rod next to a cell takes from that cell, in percent.")
            .defineInRange("controlRodCoolingPercent", 20, 0, 100);
        // A lone cell at full control settles at 180 degrees. If every cell had four cell
        // neighbours and no control rod next to it, the heat of 9 would settle at 9 x 180 = 1620,
        // above the default scramTemperature of 1000.
        REACTOR_TEMPERATURE_PER_HEAT = BUILDER
            .comment("Degrees the core settles at for the heat of one lonely cell at 100 %. The core follows the average",
                     "heat of its cells with a rod, times the setting of the control.")
            .defineInRange("temperaturePerHeat", 180, 0, 100_000);
        REACTOR_WARN_TEMPERATURE = BUILDER
            .comment("From this temperature the reactor warns.")
            .defineInRange("warnTemperature", 900, 1, 1_000_000);
        REACTOR_SCRAM_TEMPERATURE = BUILDER
            .comment("At this temperature the reactor shuts down. Nothing explodes and no block is harmed.")
            .defineInRange("scramTemperature", 1000, 1, 1_000_000);
        // 100 hundredths is one degree per tick. From cold, the core needs 900 ticks to reach the
        // default warning at 900 degrees.
        REACTOR_HEAT_UP = BUILDER
            .comment("Hundredths of a degree per tick the core warms up towards the temperature it settles at.")
            .defineInRange("heatUpPerTick", 100, 1, 1_000_000);
        // At 200 the core cools 2 degrees per tick, twice as fast as it warms up at the default
        // heatUpPerTick.
        REACTOR_COOL_DOWN = BUILDER
            .comment("Hundredths of a degree per tick the core cools down.")
            .defineInRange("coolDownPerTick", 200, 1, 1_000_000);
        // 500 hundredths is 5 degrees per tick. A dry core goes from 180 to the default scram
        // point of 1000 in (1000 - 180) / 5 = 164 ticks.
        REACTOR_DRY_HEAT_UP = BUILDER
            .comment("Hundredths of a degree per tick a running reactor without water warms up - without limit.")
            .defineInRange("dryHeatUpPerTick", 500, 1, 1_000_000);
        // At 120000 FE per tick and 2000 FE per mB the reactor needs 60 mB per tick. The default
        // 64000 mB tank then lasts about 1067 ticks without inflow.
        REACTOR_FE_PER_WATER = BUILDER
            .comment("Energy in FE made per mB of cooling water: at 2000 a reactor at 120000 FE/t uses 60 mB per tick.")
            .defineInRange("fePerWater", 2000, 1, 100_000_000);
        REACTOR_WATER_TANK = BUILDER
            .comment("Water tank of the reactor in mB.")
            .defineInRange("waterTank", 64_000, 1, 100_000_000);
        REACTOR_BUFFER = BUILDER
            .comment("Internal energy buffer in FE.")
            .defineInRange("buffer", 20_000_000, 1, 1_000_000_000);
        // 144000 ticks is two hours at 20 ticks a second.
        REACTOR_FUEL_ROD_TICKS = BUILDER
            .comment("Ticks one fuel rod lasts in a cell with the control at 100 %. At a lower setting it lasts longer.")
            .defineInRange("fuelRodTicks", 144_000, 1, 10_000_000);
        // 2400 ticks is two minutes. A value of 0 lets it start again at once.
        REACTOR_SCRAM_PAUSE = BUILDER
            .comment("Ticks the reactor stays off after an emergency shutdown.")
            .defineInRange("scramPause", 2400, 0, 1_000_000);
        REACTOR_SCRAM_ROD_LOSS = BUILDER
            .comment("Share of the fuel rods in the cells that an emergency shutdown destroys, in percent.")
            .defineInRange("scramRodLossPercent", 100, 0, 100);
        // 100000 lies below the 119000 FE per tick of the large example pattern above.
        REACTOR_FULL_POWER = BUILDER
            .comment("Output in FE per tick from which the advancement for a reactor at full power is given.")
            .defineInRange("fullPowerAdvancement", 100_000, 1, 1_000_000_000);
        REACTOR_CELLS_PER_TICK = BUILDER
            .comment("How many fuel cells switch their glow on or off per tick at most.")
            .defineInRange("cellsPerTick", 16, 1, 512);
        BUILDER.pop();

        BUILDER.comment("Fast breeder: a hall 11 to 21 blocks wide (odd sizes only) and 11 high. On its floor stand cores,",
                        "blankets and coolant tanks in any pattern. Cores burn breeder fuel rods and make energy, coolant tanks",
                        "limit how much of it, and blankets next to cores turn spent fuel rods back into fuel rods for the reactor.",
                        "A breeder with too few tanks only runs lower; it never shuts down and harms nothing.")
            .push("breeder");
        BREEDER_BASE_POWER = BUILDER
            .comment("Energy in FE per tick that one core with a rod makes on its own, with the control at 100 %.",
                     "At 1500 a hall of 21 with a block of 13 x 13 cores and 192 coolant tanks makes about 487000 FE/t.")
            .defineInRange("basePower", 1500, 0, 10_000_000);
        BREEDER_NEIGHBOUR_BONUS = BUILDER
            .comment("Extra energy of a core for each of its four neighbours that is a core with a rod, in percent.")
            .defineInRange("neighbourBonusPercent", 25, 0, 1000);
        // 192 tanks x 2600 = 499200 FE per tick of cooling. That is just above the 487000 the
        // example pattern makes, so that pattern is not held back by cooling.
        BREEDER_COOLING_PER_TANK = BUILDER
            .comment("Energy in FE per tick that one coolant tank lets the breeder make. Where a tank stands does not matter.")
            .defineInRange("coolingPerTank", 2600, 0, 10_000_000);
        // At 480000 FE per tick and 4000 FE per mB the breeder needs 120 mB per tick. The default
        // 64000 mB tank then lasts about 533 ticks.
        BREEDER_FE_PER_WATER = BUILDER
            .comment("Energy in FE made per mB of water: at 4000 a breeder at 480000 FE/t uses 120 mB per tick.")
            .defineInRange("fePerWater", 4000, 1, 10_000_000);
        BREEDER_WATER_TANK = BUILDER
            .comment("Water tank of the breeder in mB.")
            .defineInRange("waterTank", 64_000, 1, 100_000_000);
        BREEDER_BUFFER = BUILDER
            .comment("Internal energy buffer in FE.")
            .defineInRange("buffer", 40_000_000, 1, 1_000_000_000);
        // 72000 ticks is one hour.
        BREEDER_FUEL_ROD_TICKS = BUILDER
            .comment("Ticks one breeder fuel rod lasts in a core at full power. Nothing is left of it.",
                     "A breeder that runs lower - control, cooling, a full buffer - uses its rods more slowly.")
            .defineInRange("fuelRodTicks", 72_000, 1, 10_000_000);
        // At the defaults a core's rod lasts 72000 ticks. A blanket touching it breeds 72000 /
        // 96000 = 0.75 fuel rods in that time. Two blankets per core give the 1.5 of the comment.
        BREEDER_BREED_TICKS = BUILDER
            .comment("Ticks a blanket that touches one core with a rod needs at full power to turn one spent fuel rod into",
                     "one fuel rod. A blanket between two cores needs half as long, and so on. At 96000 and 72000 above,",
                     "a pattern in which every core touches two blankets breeds 1.5 fuel rods per breeder fuel rod.")
            .defineInRange("breedTicks", 96_000, 1, 100_000_000);
        // 400000 lies below the 487000 FE per tick of the example hall.
        BREEDER_FULL_POWER = BUILDER
            .comment("Output in FE per tick from which the advancement for a breeder at full power is given.")
            .defineInRange("fullPowerAdvancement", 400_000, 1, 1_000_000_000);
        BREEDER_CELLS_PER_TICK = BUILDER
            .comment("How many cores and how many blankets switch their glow on or off per tick at most.")
            .defineInRange("cellsPerTick", 16, 1, 512);
        BUILDER.pop();

        BUILDER.comment("Fusion ring: a lying ring on a square of 11 to 21 blocks (odd sizes only), 5 high, with a column of",
                        "solenoids in its middle. It is the one power plant that has to be given energy first: it charges up to its",
                        "ignition energy, heats its plasma for a while - the energy is used up in that time - and then burns",
                        "deuterium for as long as it gets some. Without deuterium the plasma goes out and the ring has to be",
                        "charged again. It never explodes and harms nothing.")
            .push("fusion");
        FUSION_MIN_POWER = BUILDER
            .comment("Energy in FE per tick that the smallest ring (11 x 11) makes while its plasma burns.")
            .defineInRange("minPower", 600_000, 1, 100_000_000);
        // Five steps of two blocks lie between 11 and 21, each adding (2000000 - 600000) / 5 =
        // 280000 FE per tick.
        FUSION_MAX_POWER = BUILDER
            .comment("Energy in FE per tick that the largest ring (21 x 21) makes. The sizes between them lie on a",
                     "straight line: 880000, 1160000, 1440000 and 1720000 FE/t for 13, 15, 17 and 19.")
            .defineInRange("maxPower", 2_000_000, 1, 100_000_000);
        // The smallest channel needs 32 x 4000000 = 128000000 FE and the largest 72 x 4000000 =
        // 288000000. At twice that, the largest buffer is 576000000. At the upper bound of
        // 10000000 the largest buffer is 72 x 10000000 x 2 = 1440000000, still below
        // Integer.MAX_VALUE.
        FUSION_IGNITION_ENERGY = BUILDER
            .comment("Energy in FE that a ring has to be given before it ignites, per block of its plasma channel.",
                     "The channel of the smallest ring has 32 blocks, that of the largest 72: at 4000000 they need",
                     "128 and 288 million FE. The buffer of a ring holds twice its ignition energy.")
            .defineInRange("ignitionEnergyPerChannelBlock", 4_000_000, 0, 10_000_000);
        FUSION_IGNITION_TICKS = BUILDER
            .comment("Ticks a charged ring heats its plasma before it burns (1200 = one minute).")
            .defineInRange("ignitionTicks", 1200, 1, 72_000);
        // 600000 / 3000000 = 0.2 mB per tick for the smallest ring. One extractor at the default
        // 20 ticks per mB gives 0.05 mB per tick, so the smallest ring needs 4.
        FUSION_FE_PER_DEUTERIUM = BUILDER
            .comment("Energy in FE made per mB of deuterium. At 3000000 the smallest ring burns 0.2 mB per tick, the",
                     "largest 0.67 mB - the work of 4 and of 14 extractors.")
            .defineInRange("fePerDeuterium", 3_000_000, 1, 1_000_000_000);
        // At 20 % the smallest ring idles on 0.04 mB per tick.
        FUSION_IDLE_DEUTERIUM = BUILDER
            .comment("Share of its deuterium in percent that a ring with a full buffer goes on burning: the plasma",
                     "stays lit and makes nothing.")
            .defineInRange("idleDeuteriumPercent", 20, 0, 100);
        FUSION_DEUTERIUM_TANK = BUILDER
            .comment("Deuterium tank of the ring in mB.")
            .defineInRange("deuteriumTank", 16_000, 1, 100_000_000);
        // The default equals the largest ring's default maxPower of 2000000.
        FUSION_FULL_POWER = BUILDER
            .comment("Output in FE per tick from which the advancement for the largest ring at full power is given.")
            .defineInRange("fullPowerAdvancement", 2_000_000, 1, 1_000_000_000);
        FUSION_COILS_PER_TICK = BUILDER
            .comment("How many coils switch their glow on or off per tick at most.")
            .defineInRange("coilsPerTick", 16, 1, 512);
        BUILDER.pop();

        BUILDER.comment("Deuterium extractor: a single block that makes deuterium from water and energy.")
            .push("deuterium");
        // 20 ticks per mB is 1 mB per second. At the defaults that costs 100 mB of water (5 mB per
        // tick) and 1000 x 20 = 20000 FE per mB.
        DEUTERIUM_TICKS_PER_MB = BUILDER
            .comment("Ticks one extractor needs for 1 mB of deuterium.")
            .defineInRange("ticksPerMb", 20, 1, 72_000);
        DEUTERIUM_WATER_PER_MB = BUILDER
            .comment("Water in mB that goes into 1 mB of deuterium.")
            .defineInRange("waterPerMb", 100, 1, 100_000);
        DEUTERIUM_ENERGY_PER_TICK = BUILDER
            .comment("Energy in FE per tick an extractor uses while it works.")
            .defineInRange("energyPerTick", 1000, 0, 10_000_000);
        DEUTERIUM_WATER_TANK = BUILDER
            .comment("Water tank of the extractor in mB.")
            .defineInRange("waterTank", 8000, 1, 100_000_000);
        DEUTERIUM_TANK = BUILDER
            .comment("Deuterium tank of the extractor in mB.")
            .defineInRange("deuteriumTank", 4000, 1, 100_000_000);
        DEUTERIUM_BUFFER = BUILDER
            .comment("Internal energy buffer of the extractor in FE.")
            .defineInRange("buffer", 100_000, 1, 1_000_000_000);
        BUILDER.pop();

        BUILDER.comment("Orbital solar: a stepped receiving dish on a square of 25 to 33 blocks (odd sizes only) with a",
                        "head of focus blocks on four legs above its middle. Power satellites put into its controller are launched, used up and stay",
                        "with the field; each one beams the same power down, day and night and in any weather. A field takes 4",
                        "satellites at 25 x 25 and one more for every larger size, 8 at 33 x 33. The sky above the whole field has",
                        "to be open, and it works only in dimensions with a sky.")
            .push("orbitalSolar");
        // 8 x 1000000 = 8000000, the default fullPowerAdvancement.
        ORBITAL_POWER_PER_SATELLITE = BUILDER
            .comment("Energy in FE per tick that one satellite beams down. With 8 satellites at 1000000: 8 million FE/t.")
            .defineInRange("powerPerSatellite", 1_000_000, 1, 100_000_000);
        // 2400 ticks is two minutes.
        ORBITAL_LAUNCH_TICKS = BUILDER
            .comment("Ticks from putting a satellite in until it beams (2400 = two minutes).")
            .defineInRange("launchTicks", 2400, 1, 72_000);
        // The upper bound is Integer.MAX_VALUE, the most an int holds. At the default, one launch
        // costs 50 ticks of a full 8-satellite field's output.
        ORBITAL_LAUNCH_ENERGY = BUILDER
            .comment("FE one launch costs. The buffer first collects all of it, then pays it at once; the flight costs nothing more.",
                     "The buffer always holds at least this much. While it charges, the field gives out only what lies above it.",
                     "A field that beams nothing yet takes this energy from outside through its ports.")
            .defineInRange("launchEnergy", 50_000_000, 0, Integer.MAX_VALUE);
        // At the defaults, 8 satellites x 1000000 FE x 20 ticks = 160000000 FE. At 4 satellites it
        // is 80000000, still above the 50000000 of one launch. At the upper bounds the product (8
        // x 100000000 x 1200) would pass 2147483647, and the stated cap of 2147483647 FE then
        // applies.
        ORBITAL_BUFFER_TICKS = BUILDER
            .comment("The buffer of a field holds its output of this many ticks; never more than 2147483647 FE.")
            .defineInRange("bufferTicks", 20, 1, 1200);
        // 1089 = 33 x 33, the largest field, so the upper bound checks a whole field in one tick.
        // At 32 a full pass takes 35 ticks (1089 / 32, rounded up).
        ORBITAL_SKY_COLUMNS_PER_TICK = BUILDER
            .comment("How many columns of the field are checked for open sky per tick, one after the other.",
                     "A field of 33 x 33 has 1089 columns: at 32 the whole field is checked about every 1.7 seconds.")
            .defineInRange("skyColumnsPerTick", 32, 1, 1089);
        ORBITAL_ANTENNAS_PER_TICK = BUILDER
            .comment("How many antennas switch their glow on or off per tick at most.")
            .defineInRange("antennasPerTick", 24, 1, 1024);
        ORBITAL_FULL_POWER = BUILDER
            .comment("Output in FE per tick from which the advancement for a field at full power is given.")
            .defineInRange("fullPowerAdvancement", 8_000_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Antimatter ring: a round lying ring inside a square of 25 to 33 blocks (odd sizes only), 5 high: a",
                        "band 3 wide and 3 high around a loop of magnets, a chamber of 5 x 5 x 5 in its middle and four beam pipes",
                        "between them. The ring makes antimatter and keeps it in a",
                        "trap; the chamber annihilates it with deuterium. To start, the trap has to be filled with energy from",
                        "outside. Once it is full, the ring gives its",
                        "net output - what annihilation makes minus what the ring itself draws. Without deuterium it stands still and",
                        "holds the trap out of its buffer; when that is empty, the antimatter decays slowly and the trap has to be",
                        "filled again. It never explodes and harms nothing.")
            .push("antimatter");
        ANTIMATTER_MIN_POWER = BUILDER
            .comment("Net output in FE per tick of the smallest ring (25 x 25).")
            .defineInRange("minPower", 15_000_000, 1, 1_000_000_000);
        // Four steps of two blocks lie between 25 and 33, each adding (30000000 - 15000000) / 4 =
        // 3750000 FE per tick.
        ANTIMATTER_MAX_POWER = BUILDER
            .comment("Net output in FE per tick of the largest ring (33 x 33). The sizes between them lie on a straight",
                     "line: 18750000, 22500000 and 26250000 FE/t for 27, 29 and 31.")
            .defineInRange("maxPower", 30_000_000, 1, 1_000_000_000);
        // At 25 the largest ring makes 30000000 x 1.25 = 37500000 and keeps 7500000.
        ANTIMATTER_RING_DRAW = BUILDER
            .comment("What the ring itself draws while it runs, in percent of its net output. Annihilation makes the net",
                     "output plus this share: at 25 the largest ring makes 37.5 million FE/t and keeps 7.5 million.")
            .defineInRange("ringDrawPercent", 25, 0, 1000);
        // 84 x 14000000 = 1176000000, below Integer.MAX_VALUE. The smallest ring needs 64 x
        // 14000000 = 896000000.
        ANTIMATTER_TRAP_PER_MAGNET = BUILDER
            .comment("Energy in FE that fills the trap, per magnet of the ring. The smallest ring has 64 magnets, the",
                     "largest 84: at 14000000 their traps take 896 million and 1.176 billion FE.")
            .defineInRange("trapEnergyPerMagnet", 14_000_000, 1, 100_000_000);
        // 1176000000 / 1000000 = 1176 ticks for the largest trap.
        ANTIMATTER_CHARGE_PER_TICK = BUILDER
            .comment("Energy in FE per tick that goes from the buffer into the trap at most while it is filled. At",
                     "1000000 the trap of the largest ring takes at least 1176 ticks of outside power, longer with less.")
            .defineInRange("chargePerTick", 1_000_000, 1, 1_000_000_000);
        // 84 x 2750 = 231000 and 64 x 2750 = 176000 FE per tick.
        ANTIMATTER_HOLD_PER_MAGNET = BUILDER
            .comment("Energy in FE per tick and magnet that holding the antimatter costs while the ring does not run:",
                     "it is paid out of the buffer. 231000 FE/t for the largest ring at 2750.")
            .defineInRange("holdPerMagnet", 2750, 0, 10_000_000);
        ANTIMATTER_DECAY_TICKS = BUILDER
            .comment("Ticks a full trap takes to decay completely once the buffer cannot hold it any more (2400 = two",
                     "minutes).").defineInRange("decayTicks", 2400, 1, 720_000);
        // The smallest ring makes 15000000 x 1.25 = 18750000, or 0.375 mB per tick at 50000000 FE
        // per mB. The largest makes 37500000, or 0.75 mB. At 0.05 mB per extractor that is 7.5 and
        // 15 extractors.
        ANTIMATTER_FE_PER_DEUTERIUM = BUILDER
            .comment("Energy in FE that annihilation makes per mB of deuterium, before the ring takes its share. At",
                     "50000000 the smallest ring burns 0.375 mB per tick, the largest 0.75 mB - the work of 7.5 and of 15",
                     "extractors.")
            .defineInRange("fePerDeuterium", 50_000_000, 1, 1_000_000_000);
        // At 20 % the largest ring burns at least 0.15 mB per tick.
        ANTIMATTER_IDLE_DEUTERIUM = BUILDER
            .comment("Share of its deuterium at full output in percent that a running ring burns at least, even with a",
                     "full buffer.")
            .defineInRange("idleDeuteriumPercent", 20, 0, 100);
        ANTIMATTER_DEUTERIUM_TANK = BUILDER
            .comment("Deuterium tank of the ring in mB.")
            .defineInRange("deuteriumTank", 16_000, 1, 100_000_000);
        // At the defaults the largest ring's buffer is 30000000 x 40 = 1200000000 FE, far above
        // twice chargePerTick (2000000).
        ANTIMATTER_BUFFER_TICKS = BUILDER
            .comment("The buffer of a ring holds its net output of this many ticks, at least twice chargePerTick.")
            .defineInRange("bufferTicks", 40, 1, 1200);
        ANTIMATTER_FULL_POWER = BUILDER
            .comment("Output in FE per tick from which the advancement for the largest ring at full power is given.")
            .defineInRange("fullPowerAdvancement", 30_000_000, 1, Integer.MAX_VALUE);
        ANTIMATTER_MAGNETS_PER_TICK = BUILDER
            .comment("How many magnets switch their glow on or off per tick at most.")
            .defineInRange("magnetsPerTick", 16, 1, 512);
        BUILDER.pop();

        BUILDER.comment("Black hole: a cube of 41 to 47 blocks (odd sizes only) of which only the twelve edges are built, with an",
                        "emitter in the middle of every face. Inside, the six paths of the beams and a ball of 8 blocks around the middle",
                        "have to be free. To start, the hole has to be collapsed with energy from outside. Then it has a mass: it",
                        "evaporates steadily and gives energy while it does; every item put in through a port adds mass, whatever the",
                        "item. At no mass it is gone and the collapse is due again. It pulls nothing in and harms nothing.")
            .push("singularity");
        SINGULARITY_MIN_POWER = BUILDER
            .comment("Output in FE per tick of the smallest cage (41).")
            .defineInRange("minPower", 60_000_000, 1, 1_000_000_000);
        // Each step of two blocks adds (120000000 - 60000000) / 3 = 20000000 FE per tick.
        SINGULARITY_MAX_POWER = BUILDER
            .comment("Output in FE per tick of the largest cage (47). The sizes between them lie on a straight line: 80000000",
                     "and 100000000 FE/t for 43 and 45.")
            .defineInRange("maxPower", 120_000_000, 1, 1_000_000_000);
        // A LongValue, because the default of 3000000000 already exceeds Integer.MAX_VALUE. At
        // collapsePerTick 1000000 it takes 3000 ticks, two and a half minutes.
        SINGULARITY_COLLAPSE_ENERGY = BUILDER
            .comment("Energy in FE from outside that it takes to collapse the hole.")
            .defineInRange("collapseEnergy", 3_000_000_000L, 1L, 1_000_000_000_000L);
        SINGULARITY_COLLAPSE_PER_TICK = BUILDER
            .comment("Energy in FE per tick that goes from the buffer into the collapse at most. At 1000000 the collapse takes",
                     "at least 3000 ticks of outside power, longer with less.")
            .defineInRange("collapsePerTick", 1_000_000, 1, 1_000_000_000);
        // At the defaults the largest cage's buffer is 120000000 x 40 = 4800000000 FE. Twice
        // collapsePerTick is only 2000000, so the output term decides.
        SINGULARITY_BUFFER_TICKS = BUILDER
            .comment("The buffer holds the output of this many ticks, at least twice collapsePerTick.")
            .defineInRange("bufferTicks", 40, 1, 1200);
        // At the largest cage's default loss of 2 per tick, a full hole lasts 100000 ticks.
        SINGULARITY_MAX_MASS = BUILDER
            .comment("Mass the hole can have at most. A port takes no items while it is full.")
            .defineInRange("maxMass", 200_000, 1, 1_000_000_000);
        // 12000 ticks at 20 ticks a second is 600 seconds, the ten minutes of the comment.
        SINGULARITY_START_MASS = BUILDER
            .comment("Mass of a freshly collapsed hole (12000 = ten minutes in the smallest cage at evaporationSmallest 1).")
            .defineInRange("startMass", 12_000, 1, 1_000_000_000);
        // The smallest cage loses 1 per tick, 20 per second, and one item a second adds 20. The
        // largest loses 40 per second, so it needs two items.
        SINGULARITY_MASS_PER_ITEM = BUILDER
            .comment("Mass every item adds, whatever it is. At 20 one item a second keeps the hole in the smallest cage",
                     "as it is (evaporationSmallest 1); the largest needs two.")
            .defineInRange("massPerItem", 20, 1, 1_000_000);
        SINGULARITY_EVAPORATION_SMALLEST = BUILDER
            .comment("Mass the hole in the smallest cage loses per tick while it gives energy - also with a full buffer.",
                     "Cages in between lie on a straight line to evaporationLargest.")
            .defineInRange("evaporationSmallest", 1, 1, 1_000_000);
        SINGULARITY_EVAPORATION_LARGEST = BUILDER
            .comment("Mass the hole in the largest cage loses per tick while it gives energy.")
            .defineInRange("evaporationLargest", 2, 1, 1_000_000);
        // 100 ticks is five seconds.
        SINGULARITY_GRACE_TICKS = BUILDER
            .comment("Ticks a broken cage keeps hole, mass and collapse. Is it complete again in time, all goes on;",
                     "otherwise they are gone.")
            .defineInRange("graceTicks", 100, 0, 72_000);
        SINGULARITY_FREE_SPACE_PER_TICK = BUILDER
            .comment("How many blocks of the free space inside the cage are looked at per tick. A block in the way stops the",
                     "hole until it is gone.")
            .defineInRange("freeSpacePerTick", 64, 1, 4096);
        SINGULARITY_FULL_POWER = BUILDER
            .comment("Output in FE per tick from which the advancement for the largest cage at full power is given.")
            .defineInRange("fullPowerAdvancement", 120_000_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Zero-point resonator: a tower of 7 x 7 blocks, 41 to 47 high (odd heights only). It burns nothing, but its",
                        "field has to be started with energy from outside. The resonance of the field wanders slowly; the frequency is",
                        "set with the buttons of the screen and the output falls off the further it lies from the resonance. Below",
                        "collapsePercent of the output the field collapses: the buffer is emptied, the start stays paid, and the field",
                        "stands up again once it is tuned. Below warnPercent it drifts, a warning.",
                        "Stabilizers in the controller slow the wandering down; with all four the controller follows it by itself.")
            .push("zpe");
        ZPE_MIN_POWER = BUILDER
            .comment("Output in FE per tick of the lowest tower (41) when perfectly tuned.")
            .defineInRange("minPower", 250_000_000, 1, 1_000_000_000);
        // Each step of two blocks adds (500000000 - 250000000) / 3 ≈ 83333333 FE per tick. The
        // quoted values are rounded down.
        ZPE_MAX_POWER = BUILDER
            .comment("Output in FE per tick of the highest tower (47) when perfectly tuned. The heights between them lie on a",
                     "straight line: 333333333 and 416666666 FE/t for 43 and 45.")
            .defineInRange("maxPower", 500_000_000, 1, 1_000_000_000);
        // A LongValue for the same reason: the default is 5000000000 FE. At startPerTick 2000000
        // the start takes 2500 ticks.
        ZPE_START_ENERGY = BUILDER
            .comment("Energy in FE from outside that it takes to start the field.")
            .defineInRange("startEnergy", 5_000_000_000L, 1L, 1_000_000_000_000L);
        ZPE_START_PER_TICK = BUILDER
            .comment("Energy in FE per tick that goes from the buffer into the start at most. At 2000000 the start takes at",
                     "least 2500 ticks of outside power, longer with less.")
            .defineInRange("startPerTick", 2_000_000, 1, 1_000_000_000);
        // At the defaults the highest tower's buffer is 500000000 x 40 = 20000000000 FE.
        ZPE_BUFFER_TICKS = BUILDER
            .comment("The buffer holds the full output of this many ticks, at least twice startPerTick.")
            .defineInRange("bufferTicks", 40, 1, 1200);
        ZPE_BANDWIDTH = BUILDER
            .comment("How sharp the resonance is, in steps of the frequency (0 to 100). The output falls off as a bell curve",
                     "of this width: one bandwidth away gives 61 percent, two give 14 percent.")
            .defineInRange("bandwidth", 5.0, 0.5, 50.0);
        // The upper bound 99 keeps a perfectly tuned field at 100 % above the collapse line.
        ZPE_COLLAPSE_PERCENT = BUILDER
            .comment("Below this share of the full output, in percent, a running field collapses and its buffer is emptied.",
                     "A started field that is not tuned this well waits for the tuning; the start stays paid.")
            .defineInRange("collapsePercent", 10, 0, 99);
        // At 100 a field warns at any output short of perfect tuning.
        ZPE_WARN_PERCENT = BUILDER
            .comment("Below this share of the full output, in percent, a running field drifts: a warning, the status shows it",
                     "and core and plates flicker. It still stands down to collapsePercent; a collapse empties the buffer, but",
                     "the start stays paid.")
            .defineInRange("warnPercent", 40, 0, 100);
        // 288000 / 20 / 3600 = 4 hours. The lower bound 1200 is one minute.
        ZPE_DRIFT_PERIOD = BUILDER
            .comment("Ticks for one slow swing of the resonance without stabilizers (288000 = four hours). It wanders faster",
                     "in between: a second, quicker swing lies on top. Every stabilizer slows both down.")
            .defineInRange("driftPeriod", 288_000, 1200, 10_000_000);
        ZPE_PLATES_PER_TICK = BUILDER
            .comment("How many plates and core blocks light up or go dark per tick.")
            .defineInRange("platesPerTick", 16, 1, 4096);
        // 450000000 is 90 % of the highest tower's default 500000000.
        ZPE_FULL_POWER = BUILDER
            .comment("Output in FE per tick from which the advancement for the highest tower at full power is given.")
            .defineInRange("fullPowerAdvancement", 450_000_000, 1, Integer.MAX_VALUE);
        BUILDER.pop();

        BUILDER.comment("Cables: connected cables of one tier form a network that carries energy from every source to every",
                        "consumer on it, without loss, up to a limit per network and tick. Tiers never connect to each other.",
                        "Bare cables hurt whoever touches them while their network carries energy; insulated ones do not.")
            .push("cables");
        // Defined before the copper section is pushed, so it sits at cables.shockInterval. It is
        // one interval for bare cable of every tier; only the damage is set per tier. At 10 ticks,
        // one bare cable block shocks at most twice a second.
        CABLE_SHOCK_INTERVAL = BUILDER
            .comment("Ticks between two shocks from a bare cable.")
            .defineInRange("shockInterval", 10, 1, 1200);
        // The validator only checks that each entry is a String. The "namespace:path" form is not
        // checked by the spec. The default is an empty list, so without entries in the file only
        // the block tag decides.
        CABLE_FOREIGN_BLOCKS = BUILDER
            .comment("Block ids of cables or pipes of other mods that our cables must not join (no arm, no energy on that",
                     "side), in addition to the block tag voltium:foreign_cables. Example: [\"somemod:energy_cable\"].",
                     "Machines of every mod still connect to our cables directly. Ids of missing mods are ignored.")
            .defineListAllowEmpty("foreignCables", List.of(), () -> "", o -> o instanceof String);
        // This section is nested inside "cables", so the path is cables.copper.limit. The pop
        // after each tier closes only that tier's section.
        BUILDER.comment("Copper cable, bare and insulated.").push("copper");
        CABLE_COPPER_LIMIT = BUILDER
            .comment("Energy in FE per tick that one network of copper cable carries at most, from all sources together.")
            .defineInRange("limit", 2000, 1, Integer.MAX_VALUE);
        // Medium's default of 6.0 is three hearts, high's 16.0 is eight.
        CABLE_COPPER_SHOCK = BUILDER
            .comment("Damage of one shock from bare copper cable (2.0 = one heart). 0 = bare cable is harmless.")
            .defineInRange("shockDamage", 2.0, 0.0, 1000.0);
        BUILDER.pop();
        BUILDER.comment("Medium-voltage cable, bare and insulated. It never connects to copper cable.").push("medium");
        CABLE_MEDIUM_LIMIT = BUILDER
            .comment("Energy in FE per tick that one network of medium-voltage cable carries at most, from all sources together.")
            .defineInRange("limit", 32_000, 1, Integer.MAX_VALUE);
        CABLE_MEDIUM_SHOCK = BUILDER
            .comment("Damage of one shock from bare medium-voltage cable (2.0 = one heart). 0 = bare cable is harmless.")
            .defineInRange("shockDamage", 6.0, 0.0, 1000.0);
        BUILDER.pop();
        BUILDER.comment("High-voltage cable, bare and insulated. It never connects to other cables.").push("high");
        CABLE_HIGH_LIMIT = BUILDER
            .comment("Energy in FE per tick that one network of high-voltage cable carries at most, from all sources together.")
            .defineInRange("limit", 512_000, 1, Integer.MAX_VALUE);
        CABLE_HIGH_SHOCK = BUILDER
            .comment("Damage of one shock from bare high-voltage cable (2.0 = one heart). 0 = bare cable is harmless.")
            .defineInRange("shockDamage", 16.0, 0.0, 1000.0);
        BUILDER.pop();
        BUILDER.comment("Superconductor cable: always sheathed, never hurts. It carries its full limit only while the cryo",
                        "stations next to the network hold enough liquid nitrogen for it; otherwise the whole network carries the",
                        "uncooled limit.")
            .push("superconductor");
        // The default of 8000000 is 16 times the uncooled 512000, which equals the high-voltage
        // default limit.
        CABLE_SUPERCONDUCTOR_LIMIT = BUILDER
            .comment("Energy in FE per tick that one cooled network of superconductor cable carries at most.")
            .defineInRange("limit", 8_000_000, 1, Integer.MAX_VALUE);
        CABLE_SUPERCONDUCTOR_UNCOOLED_LIMIT = BUILDER
            .comment("Energy in FE per tick that a network without enough cooling carries at most.")
            .defineInRange("uncooledLimit", 512_000, 1, Integer.MAX_VALUE);
        // At 100, 250 blocks need 2.5 mB per second. That is the 5 mB every 2 seconds of the
        // comment.
        CABLE_SUPERCONDUCTOR_BLOCKS_PER_MB = BUILDER
            .comment("Cable blocks that one mB of liquid nitrogen per second keeps cold. Fractions are carried over,",
                     "so 250 blocks use 5 mB every 2 seconds. Several cryo stations on one network share the use.")
            .defineInRange("blocksPerMb", 100, 1, 1_000_000);
        BUILDER.pop();
        BUILDER.comment("Field conductor: always sheathed, never hurts, carries almost without limit but needs energy for its",
                        "field while current flows.").push("field");
        // The default equals the upper bound, Integer.MAX_VALUE.
        CABLE_FIELD_LIMIT = BUILDER
            .comment("Energy in FE per tick that one network of field conductor carries at most.")
            .defineInRange("limit", Integer.MAX_VALUE, 1, Integer.MAX_VALUE);
        // At 20, a network of 100 blocks takes 2000 FE per tick from what flows.
        CABLE_FIELD_UPKEEP = BUILDER
            .comment("FE per tick and cable block the field uses while current flows, taken from that current. 0 = none.")
            .defineInRange("upkeepPerCable", 20, 0, 1_000_000);
        BUILDER.pop();
        BUILDER.comment("Air separator: makes liquid nitrogen for the cryo stations from air and energy.").push("airSeparator");
        AIR_SEPARATOR_ENERGY_PER_TICK = BUILDER
            .comment("Energy in FE the air separator uses per tick while it works.")
            .defineInRange("energyPerTick", 2000, 0, Integer.MAX_VALUE);
        // 20 / 4 = 5 mB per second, enough for 500 superconductor blocks at the default
        // blocksPerMb. At 2000 FE per tick each mB costs 8000 FE.
        AIR_SEPARATOR_TICKS_PER_MB = BUILDER
            .comment("Ticks of work for one mB of liquid nitrogen (4 = 5 mB per second).")
            .defineInRange("ticksPerMb", 4, 1, 72_000);
        AIR_SEPARATOR_TANK = BUILDER
            .comment("Liquid nitrogen in mB the air separator holds.")
            .defineInRange("tank", 8000, 1, 1_000_000);
        AIR_SEPARATOR_BUFFER = BUILDER
            .comment("Energy in FE the air separator stores.")
            .defineInRange("buffer", 40_000, 1, 1_000_000_000);
        BUILDER.pop();
        BUILDER.comment("Cryo station: holds liquid nitrogen and cools the superconductor network it touches.").push("cryoStation");
        CRYO_STATION_TANK = BUILDER
            .comment("Liquid nitrogen in mB a cryo station holds.")
            .defineInRange("tank", 16_000, 1, 1_000_000);
        BUILDER.pop();
        // A second pop right after the one for cryoStation closes "cables" itself. Without it, the
        // storage section would be nested under cables.
        BUILDER.pop();

        BUILDER.comment("Energy storage: all storage cells, inputs and outputs that touch each other form one structure, tiers",
                        "mixed freely. It works with at least one cell, one input and one output. Capacity is the sum of its cells,",
                        "the inputs together take at most the sum of their values per tick, the outputs give at most the sum of",
                        "theirs. Storage chargers are optional: they charge items from the stored energy, are no output for",
                        "cables, and their charging counts as outflow. Changed values apply to a structure when it is next rebuilt",
                        "(a block placed or broken, a reload); the charge rate applies at once.")
            .push("storage");
        // The lower bound 3 matches the smallest structure that works: one cell, one input and one
        // output.
        STORAGE_MAX_BLOCKS = BUILDER
            .comment("Blocks one structure may have at most; a larger one does nothing.")
            .defineInRange("maxBlocks", 4096, 3, 1_000_000);
        // A span of 33 touches at most 3 chunks along an axis. Even when it starts on the last
        // block of a chunk it covers 1 + 16 + 16 blocks. A span of 34 can reach a fourth chunk,
        // and the default of 32 lies inside the 33.
        STORAGE_MAX_SPAN = BUILDER
            .comment("Blocks one structure may measure at most along each axis; a larger one does nothing. Up to 33 it",
                     "always lies within 3 x 3 chunks.")
            .defineInRange("maxSpan", 32, 1, 1024);
        // The order here (copper, medium, high, superconductor, field) is the index meaning of
        // STORAGE_TRANSFER, STORAGE_CAPACITY and STORAGE_CHARGE. It has to line up with the
        // transfer and capacity default arrays below. The first string of each pair is the section
        // name in the file, the second its comment. The three storage arrays have a fixed length
        // of 5, so a sixth entry here would throw during class initialization.
        String[][] tiers = {
            {"copper", "Copper tier."},
            {"medium", "Medium-voltage tier."},
            {"high", "High-voltage tier."},
            {"superconductor", "Superconductor tier."},
            {"field", "Field tier."},
        };
        // These defaults are indexed like the tiers above. The first four equal the limit defaults
        // of copper, medium, high and superconductor cable (2000, 32000, 512000 and 8000000 FE per
        // tick), so one input or output of a tier matches one full network of that cable. The
        // field tier uses 128000000 here, while field conductor defaults to Integer.MAX_VALUE.
        int[] transfer = {2000, 32_000, 512_000, 8_000_000, 128_000_000};
        // Each default is 500 ticks of its tier's transfer: 2000 x 500 = 1000000, 8000000 x 500 =
        // 4000000000, 128000000 x 500 = 64000000000. The last two exceed Integer.MAX_VALUE
        // (2147483647), so capacity is a long and a LongValue while transfer and charge stay int.
        long[] capacity = {1_000_000L, 16_000_000L, 256_000_000L, 4_000_000_000L, 64_000_000_000L};
        for (int tier = 0; tier < tiers.length; tier++) {
            // The push and pop in every pass keep the loop balanced. They give the paths
            // storage.copper.transferPerBlock, storage.medium.transferPerBlock and so on.
            BUILDER.comment(tiers[tier][1]).push(tiers[tier][0]);
            STORAGE_TRANSFER[tier] = BUILDER
                .comment("Energy in FE per tick one input takes in, or one output gives out.")
                .defineInRange("transferPerBlock", transfer[tier], 1, Integer.MAX_VALUE);
            // The long literals for both bounds select the long overload of defineInRange. The
            // upper bound of 10^18 lies below Long.MAX_VALUE, which is about 9.22 x 10^18.
            STORAGE_CAPACITY[tier] = BUILDER
                .comment("Energy in FE one storage cell holds.")
                .defineInRange("capacityPerBlock", capacity[tier], 1L, 1_000_000_000_000_000L);
            // Defaults to the same number as transferPerBlock of the tier, but it is a separate
            // entry. Changing one in the file leaves the other as it is.
            STORAGE_CHARGE[tier] = BUILDER
                .comment("Energy in FE per tick one storage charger puts into the items in its charge slots, shared",
                         "evenly among them.")
                .defineInRange("chargePerBlock", transfer[tier], 1, Integer.MAX_VALUE);
            BUILDER.pop();
        }
        // Closes "storage" itself; the loop above pops each tier section on its own.
        BUILDER.pop();

        BUILDER.comment("Pipes: connected pipes form a network that carries one fluid at a time from the blocks that only give",
                        "it (and from whatever pushes it in) to every block that takes it, shared evenly. Tanks that take and give",
                        "are only filled, never drained by the pipe (unless a side is set to pull). A network that is empty takes any",
                        "fluid again. Pipes of all kinds connect to each other and form one network.")
            .push("pipes");
        BUILDER.comment("Copper pipe.").push("copper");
        PIPE_COPPER_THROUGHPUT = BUILDER
            .comment("Fluid in mB per tick that one copper pipe takes in at most where it meets a block, and gives out at most",
                     "there. Inside a network the fluid is never slowed down.")
            .defineInRange("throughput", 250, 1, 1_000_000);
        // The default equals the copper throughput of 250.
        PIPE_COPPER_CAPACITY = BUILDER
            .comment("Fluid in mB one copper pipe block holds; a network holds the sum of all its pipes, of any kind.")
            .defineInRange("capacityPerPipe", 250, 1, 1_000_000);
        BUILDER.pop();
        BUILDER.comment("Steel pipe.").push("steel");
        PIPE_STEEL_THROUGHPUT = BUILDER
            .comment("Fluid in mB per tick that one steel pipe takes in at most where it meets a block, and gives out at most",
                     "there. Inside a network the fluid is never slowed down.")
            .defineInRange("throughput", 1000, 1, 1_000_000);
        PIPE_STEEL_CAPACITY = BUILDER
            .comment("Fluid in mB one steel pipe block holds; a network holds the sum of all its pipes, of any kind.")
            .defineInRange("capacityPerPipe", 1000, 1, 1_000_000);
        BUILDER.pop();
        BUILDER.comment("Main pipe: the thick one.").push("main");
        PIPE_MAIN_THROUGHPUT = BUILDER
            .comment("Fluid in mB per tick that one main pipe takes in at most where it meets a block, and gives out at most",
                     "there. Inside a network the fluid is never slowed down.")
            .defineInRange("throughput", 4000, 1, 1_000_000);
        PIPE_MAIN_CAPACITY = BUILDER
            .comment("Fluid in mB one main pipe block holds; a network holds the sum of all its pipes, of any kind.")
            .defineInRange("capacityPerPipe", 4000, 1, 1_000_000);
        BUILDER.pop();
        // The pop before closes the main pipe section; this one closes "pipes".
        BUILDER.pop();

        BUILDER.comment("Tanks: a hollow box of tank walls, windows and valves of one tier, the inside all air. Edges and corners",
                        "must be walls. It holds one fluid; only its valves take and give it, and only while it stands. Changed",
                        "values apply to a tank when it is next checked.")
            .push("tanks");
        // The lower bound 3 is the smallest box with walls on every side and one air block inside.
        TANK_MAX_SIZE = BUILDER
            .comment("Outer size of a tank along each axis at most, in blocks (the smallest is 3).")
            .defineInRange("maxSize", 9, 3, 16);
        String[][] tankTiers = {
            {"copper", "Copper tank."},
            {"steel", "Steel tank."},
            {"reinforced", "Reinforced tank."},
        };
        // The defaults grow fourfold per tier: 8, 32 and 128 buckets per block, in the order of
        // tankTiers.
        int[] buckets = {8, 32, 128};
        for (int tier = 0; tier < tankTiers.length; tier++) {
            BUILDER.comment(tankTiers[tier][1]).push(tankTiers[tier][0]);
            // A 3 x 3 x 3 copper tank holds 27 x 8 = 216 buckets. A reinforced tank of the default
            // maximum size 9 holds 729 x 128 = 93312 buckets. At the bounds, 16^3 = 4096 blocks x
            // 100000 would be 409600000 buckets. There the stated cap of about 2.1 million buckets
            // (Integer.MAX_VALUE mB / 1000 ≈ 2147483) limits it instead.
            TANK_BUCKETS_PER_BLOCK[tier] = BUILDER
                .comment("Buckets the tank holds per block of its outer volume (a 3 x 3 x 3 tank has 27 blocks).",
                         "The capacity is capped at about 2.1 million buckets.")
                .defineInRange("bucketsPerBlock", buckets[tier], 1, 100_000);
            BUILDER.pop();
        }
        // Closes "tanks", the last open section, so nothing is left open when build() runs.
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    /**
     * Only static values live here, so no instance is ever made.
     */
    private Config() {}
}
