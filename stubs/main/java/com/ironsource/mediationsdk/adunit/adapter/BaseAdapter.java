package com.ironsource.mediationsdk.adunit.adapter;

import android.content.Context;

import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the mediation host's network adapter (an ad service, not rebuilt here). The host
 * keeps one adapter a network and hands it to every ad unit of that network.
 */
public abstract class BaseAdapter {

    private static final Map<String, BaseAdapter> adapters = new HashMap<>();

    public abstract void init(AdData adData, Context context, NetworkInitializationListener listener);

    public abstract void setAdapterDebug(boolean isDebuggable);

    public abstract String getAdapterVersion();

    public abstract String getNetworkSDKVersion();

    /**
     * The one adapter of an ad unit's network, by the custom-adapter naming: same package, the
     * network prefix + "CustomAdapter" (MRGSCustomInterstitial -> MRGSCustomAdapter). Null when
     * there is no such class.
     */
    static synchronized BaseAdapter of(Class<?> adUnitClass) {
        String name = adUnitClass.getName();
        String adapterName = name.substring(0, name.lastIndexOf("Custom")) + "CustomAdapter";
        BaseAdapter adapter = adapters.get(adapterName);
        if (adapter == null) {
            try {
                adapter = (BaseAdapter) Class.forName(adapterName).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                return null;
            }
            adapters.put(adapterName, adapter);
        }
        return adapter;
    }
}
