/* Stand-in for the absent in-house framework (jes.subsystem): visitor that PluginService.forEach hands each plug-in to. */
package jes.subsystem;

public interface PluginCaller<T> {

    void call(T plugin);
}
