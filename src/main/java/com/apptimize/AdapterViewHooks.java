/*
 * Installs runtime hooks on Android adapter views and keeps listeners grouped by adapter. The
 * constructor takes the poster from the binding factory. It then installs a hook on five
 * AdapterView classes for a public method that takes that view's adapter type. Scroll hooks on
 * ListView, GridView and Gallery are installed only if the core reports that it is bootstrapped.
 * Method names and log texts come from a string table that is decoded once when the class loads.
 * trackListener files listeners under each view's current adapter.
 */
package com.apptimize;

import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterViewAnimator;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdapterViewHooks {
    /**
     * Filled by the static initializer below and read by position when hooks are installed and
     * errors are logged.
     */
    private static final String[] strings;
    static final String TAG = AdapterViewHooks.class.getSimpleName();
    ViewBindingFactory bindingFactory;
    private LifecycleManager lifecycleManager;
    /**
     * Keys are held weakly, so an adapter's listener list is dropped once nothing else strongly
     * references that adapter. Access is guarded by trackListener's synchronization.
     */
    private final Map<Adapter, List<AdapterListener>> listenersByAdapter = new WeakHashMap();
    UiThreadPoster poster;

    static {
        // The lookup strings are stored XOR-obfuscated and decoded once here.
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each character is XORed with a key picked by its position modulo 5 from five fixed
            // values. For example, position 7 gives 7 % 5 = 2, so that character is XORed with 99.
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 87;
                        break;
                    case 1:
                        key = 15;
                        break;
                    case 2:
                        key = 99;
                        break;
                    case 3:
                        key = 70;
                        break;
                    default:
                        key = 58;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            // intern() returns the canonical String instance for each decoded value.
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    public AdapterViewHooks(ViewBindingFactory bindingFactory, LifecycleManager lifecycleManager) {
        this.bindingFactory = bindingFactory;
        // bindingFactory must be non-null, because getPoster is called on it right away.
        this.poster = bindingFactory.getPoster();
        this.lifecycleManager = lifecycleManager;
        hookAdapterClass(AbsListView.class, ListAdapter.class);
        hookAdapterClass(ListView.class, ListAdapter.class);
        hookAdapterClass(GridView.class, ListAdapter.class);
        hookAdapterClass(AbsSpinner.class, SpinnerAdapter.class);
        hookAdapterClass(AdapterViewAnimator.class, Adapter.class);
        installScrollHooks();
    }

    private void installScrollHooks() {
        // When the core is not bootstrapped, no scroll hook is added and releaseHooks is not
        // called.
        if (ApptimizeCore.isBootstrapped()) {
            try {
                try {
                    // Each target gets its own new ScrollHook. The ListView and GridView targets
                    // are looked up with two int parameters and the Gallery targets with none.
                    // getDeclaredMethod finds only methods declared on that exact class.
                    ApptimizeCore.addHookIfAbsent(ListView.class.getDeclaredMethod(strings[1], Integer.TYPE, Integer.TYPE), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(ListView.class.getDeclaredMethod(strings[4], Integer.TYPE, Integer.TYPE), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(ListView.class.getDeclaredMethod(strings[9], Integer.TYPE, Integer.TYPE), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(ListView.class.getDeclaredMethod(strings[8], Integer.TYPE, Integer.TYPE), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(GridView.class.getDeclaredMethod(strings[3], Integer.TYPE, Integer.TYPE), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(GridView.class.getDeclaredMethod(strings[6], Integer.TYPE, Integer.TYPE), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(GridView.class.getDeclaredMethod(strings[0], Integer.TYPE, Integer.TYPE), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(Gallery.class.getDeclaredMethod(strings[5], new Class[0]), new ScrollHook(this, null));
                    ApptimizeCore.addHookIfAbsent(Gallery.class.getDeclaredMethod(strings[2], new Class[0]), new ScrollHook(this, null));
                } catch (NoSuchMethodException e) {
                    // A single missing method ends the sequence, so the hooks after it are not
                    // installed. The failure is recorded as HOOK_INSTALL_FAILURE and also logged.
                    this.lifecycleManager.getRecorder().recordError(EventType.HOOK_INSTALL_FAILURE, e);
                    ApptimizeLogger.error(TAG, strings[7], e);
                }
            } finally {
                // The finally block releases hooks after the additions, whether all of them
                // succeeded or a lookup threw.
                ApptimizeCore.releaseHooks();
            }
        }
    }

    /**
     * getMethod matches only public methods, inherited ones included, whose one parameter is
     * exactly adapterClass. Unlike the scroll hooks, a failure here is only logged and not
     * recorded as an event.
     */
    public <T extends Adapter> void hookAdapterClass(Class<? extends AdapterView<T>> klass, Class<T> adapterClass) {
        try {
            ApptimizeCore.addHookIfAbsent(klass.getMethod(strings[10], adapterClass), new AdapterListenerHook(this));
        } catch (NoSuchMethodException e) {
            ApptimizeLogger.error(TAG, strings[11], e);
        }
    }

    /**
     * Does nothing when the view has no adapter. The list for an adapter is created when its first
     * listener arrives. Listeners are not de-duplicated, so adding the same one twice stores it
     * twice.
     */
    public synchronized void trackListener(AdapterView listTarget, AdapterListener listener) {
        Adapter adapter = listTarget.getAdapter();
        if (adapter == null) {
            return;
        }
        List<AdapterListener> listeners = this.listenersByAdapter.get(adapter);
        if (listeners == null) {
            listeners = new ArrayList<>();
            this.listenersByAdapter.put(adapter, listeners);
        }
        listeners.add(listener);
    }
}
