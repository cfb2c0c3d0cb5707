// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

/** Stream codecs of plain values (typed on the stand-in's FriendlyByteBuf, as it has no netty ByteBuf). */
public interface ByteBufCodecs {
    StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
}
