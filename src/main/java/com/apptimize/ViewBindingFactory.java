package com.apptimize;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

public class ViewBindingFactory
{
    private static final String logTag = ViewBindingFactory.class.getSimpleName();
    private static final String[] strings = { decode(""), decode("") };
    public static int instanceCount = 0;

    private final Map<View, ReflectionCallbacks> bindings = new WeakHashMap<>();

    private final ViewTypeChecker viewTypeChecker;
    private final BindingRegistry settings;
    private final UiThreadPoster eventSink;
    private final LifecycleManager config;
    private final ViewWrapperHelper wrapperHelper;
    private final ViewGroupBinder viewGroupBinder;
    private final AdapterViewHooks adapterBinder;
    private final ViewHierarchyBinder hierarchyBinder;
    private final ResourceProvider resources;
    private final ObjectTracker objectTracker = new ObjectTracker();

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++)
        {
            int key;
            switch (index % 5)
            {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public ViewBindingFactory(ClassLoader appClassLoader, BindingRegistry settings, UiThreadPoster eventSink, ResourceProvider resources, LifecycleManager config)
    {
        int count = instanceCount;

        this.settings = settings;
        this.eventSink = eventSink;
        this.resources = resources;

        this.adapterBinder = new AdapterViewHooks(this, config);
        this.viewTypeChecker = new ViewTypeChecker(config);
        this.viewGroupBinder = new ViewGroupBinder(this);
        this.hierarchyBinder = new ViewHierarchyBinder(this);
        this.wrapperHelper = new ViewWrapperHelper(this, appClassLoader, config);
        this.config = config;

        if (FlowGuard.state != 0)
        {
            count++;
            instanceCount = count;
        }
    }

    public boolean isNotAdapterView(View v)
    {
        try
        {
            Class<?> targetClass = Class.forName(strings[0]);
            return !targetClass.isInstance(v);
        }
        catch (ClassNotFoundException cnfe)
        {
            ApptimizeLogger.warning(logTag, strings[1], cnfe);
        }
        return true;
    }

    public ReflectionCallbacks bindView(final View v, ViewCallback viewCallback, Integer pendingCallbacks)
    {
        int count = instanceCount;
        wrapperHelper.prepare(v);
        ReflectionCallbacks rc = getBinding(v);
        if (rc == null)
        {
            if (v instanceof AdapterView)
            {
                AdapterListener listener = new AdapterListener((AdapterView)v,
                        viewCallback,
                        pendingCallbacks,
                        this);
                rc = listener;
                adapterBinder.trackListener((AdapterView)v, listener);
                if (count == 0)
                {
                    putBinding(v, rc);
                    rc.onBegin();
                    return rc;
                }
            }

            if (ViewTypeChecker.isSupportedViewGroup(v))
            {
                ReflectiveChildCollector vg = new ReflectiveChildCollector((ViewGroup) v, viewCallback, pendingCallbacks, this);
                rc = vg;
                if (count == 0)
                {
                    putBinding(v, rc);
                    rc.onBegin();
                    return rc;
                }
            }

            if (ViewWrapperHelper.isWrappedView(v))
            {
                ViewTreeCollector vc = new ViewTreeCollector(v, viewCallback, pendingCallbacks, this);
                rc = vc;
                if (count == 0)
                {
                    putBinding(v, rc);
                    rc.onBegin();
                    return rc;
                }
            }

            ViewTreeNode vb = new ViewTreeNode(v, viewCallback, pendingCallbacks, this);
            rc = vb;
            putBinding(v, rc);
            rc.onBegin();
        }
        else
        {
            rc.onNext(viewCallback, pendingCallbacks);
        }
        return rc;
    }

    public ReflectionCallbacks bindPageView(View v, ViewCallback viewCallback, Integer pendingCallbacks)
    {
        ReflectionCallbacks rc = getBinding(v);
        if(rc != null && rc instanceof PageViewBinding)
        {
            // Reuse the existing page view binding.
            rc.onNext(viewCallback, null);
            PageViewBinding pageViewBinding = (PageViewBinding)rc;
            pageViewBinding.updatePage(pendingCallbacks);
            return rc;
        }

        if((v instanceof AdapterView) || (ViewTypeChecker.isSupportedViewGroup(v)))
        {
            config.getRecorder().recordEvent(EventType.CONTAINER_PAGE_VIEW);
        }

        rc = new PageViewBinding(v, viewCallback, pendingCallbacks, this);
        putBinding(v, rc);
        rc.onBegin();

        return rc;
    }

    public synchronized void putBinding(View v, ReflectionCallbacks rc) {
        bindings.put(v, rc);
    }

    public synchronized ReflectionCallbacks getBinding(View v) {
        return bindings.get(v);
    }

    public BindingRegistry getSettings() {
        return settings;
    }

    public ResourceProvider getResources() {
        return resources;
    }

    public ViewWrapperHelper getWrapperHelper() {
        return wrapperHelper;
    }

    public ObjectTracker getObjectTracker() {
        return objectTracker;
    }

    public UiThreadPoster getEventSink() {
        return eventSink;
    }
}
