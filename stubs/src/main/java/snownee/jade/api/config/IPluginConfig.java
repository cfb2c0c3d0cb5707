// Stand-in for the host (Jade), written from the mod's calls; not Jade's code.
package snownee.jade.api.config;

public interface IPluginConfig {
}
