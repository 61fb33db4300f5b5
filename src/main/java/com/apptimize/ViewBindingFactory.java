/*
 * Creates one binding per view and caches it in a weak map, so a view seen again keeps its
 * existing binding, which is told its new parent and index. bindView picks the binding kind by
 * view type, checking adapter views, then supported view groups, then wrapped views, and falls
 * back to a plain tree node. bindPageView does the same for pages. Every new binding is stored
 * before its onBegin runs. The factory also hands out the registry, poster, resources, wrapper
 * helper and object tracker it owns.
 */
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

    /**
     * Weak keys let a view's entry disappear once the view is garbage collected; the map is
     * touched only through the synchronized putBinding and getBinding.
     */
    private final Map<View, ReflectionCallbacks> bindings = new WeakHashMap<>();

    private final ViewTypeChecker viewTypeChecker;
    private final BindingRegistry registry;
    private final UiThreadPoster poster;
    private final LifecycleManager lifecycleManager;
    private final ViewWrapperHelper wrapperHelper;
    private final ViewGroupBinder viewGroupBinder;
    private final AdapterViewHooks adapterBinder;
    private final ViewHierarchyBinder hierarchyBinder;
    private final ResourceProvider resourceProvider;
    /**
     * One tracker for the whole factory, handed out by getObjectTracker.
     */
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

    public ViewBindingFactory(ClassLoader appClassLoader, BindingRegistry registry, UiThreadPoster poster, ResourceProvider resourceProvider, LifecycleManager lifecycleManager)
    {
        this.registry = registry;
        this.poster = poster;
        this.resourceProvider = resourceProvider;

        // The helpers receive this factory before construction finishes, so they must not read its
        // fields from their constructors; lifecycleManager is assigned last.
        this.adapterBinder = new AdapterViewHooks(this, lifecycleManager);
        this.viewTypeChecker = new ViewTypeChecker(lifecycleManager);
        this.viewGroupBinder = new ViewGroupBinder(this);
        this.hierarchyBinder = new ViewHierarchyBinder(this);
        this.wrapperHelper = new ViewWrapperHelper(this, appClassLoader, lifecycleManager);
        this.lifecycleManager = lifecycleManager;
    }

    public boolean isNotAdapterView(View v)
    {
        try
        {
            // Loads the class named by the first entry through Class.forName on every call. If
            // that class cannot be found, a warning is logged and the method returns true,
            // treating the view as not an instance.
            Class<?> targetClass = Class.forName(strings[0]);
            return !targetClass.isInstance(v);
        }
        catch (ClassNotFoundException cnfe)
        {
            ApptimizeLogger.warning(logTag, strings[1], cnfe);
        }
        return true;
    }

    public ReflectionCallbacks bindView(final View v, ViewCallback parent, Integer index)
    {
        // prepare runs on every call, including for views that already have a binding.
        wrapperHelper.prepare(v);
        ReflectionCallbacks binding = getBinding(v);
        if (binding == null)
        {
            // AdapterView is a subclass of ViewGroup, so it is tested first and takes precedence
            // over the view group case.
            if (v instanceof AdapterView)
            {
                AdapterListener listener = new AdapterListener((AdapterView)v,
                        parent,
                        index,
                        this);
                binding = listener;
                // The adapter hooks track the listener, and the binding is stored before onBegin,
                // so getBinding already returns it while onBegin runs.
                adapterBinder.trackListener((AdapterView)v, listener);
                putBinding(v, binding);
                binding.onBegin();
                return binding;
            }

            if (ViewTypeChecker.isSupportedViewGroup(v))
            {
                binding = new ReflectiveChildCollector((ViewGroup) v, parent, index, this);
                putBinding(v, binding);
                binding.onBegin();
                return binding;
            }

            if (ViewWrapperHelper.isWrappedView(v))
            {
                binding = new ViewTreeCollector(v, parent, index, this);
                putBinding(v, binding);
                binding.onBegin();
                return binding;
            }

            // Views matching none of the cases above get a plain tree node.
            binding = new ViewTreeNode(v, parent, index, this);
            putBinding(v, binding);
            binding.onBegin();
        }
        else
        {
            // A known view keeps its binding, which is told the new parent and index.
            binding.onNext(parent, index);
        }
        return binding;
    }

    public ReflectionCallbacks bindPageView(View v, ViewCallback parent, Integer index)
    {
        ReflectionCallbacks binding = getBinding(v);
        // Only an existing PageViewBinding is reused, getting a null index through onNext and the
        // page index through updatePage. A binding of another kind is replaced in the map by a new
        // page binding. wrapperHelper.prepare is not called on this path.
        if(binding != null && binding instanceof PageViewBinding)
        {
            // Reuse the existing page view binding.
            binding.onNext(parent, null);
            ((PageViewBinding) binding).updatePage(index);
            return binding;
        }

        if((v instanceof AdapterView) || (ViewTypeChecker.isSupportedViewGroup(v)))
        {
            // Records an event when an adapter view or supported view group is shown as a page;
            // the page binding is still created for it.
            lifecycleManager.getRecorder().recordEvent(EventType.CONTAINER_PAGE_VIEW);
        }

        binding = new PageViewBinding(v, parent, index, this);
        putBinding(v, binding);
        binding.onBegin();

        return binding;
    }

    /**
     * Adding a binding for a view that already has one replaces the old entry.
     */
    public synchronized void putBinding(View v, ReflectionCallbacks binding) {
        bindings.put(v, binding);
    }

    /**
     * Returns null for a view that was never bound.
     */
    public synchronized ReflectionCallbacks getBinding(View v) {
        return bindings.get(v);
    }

    public BindingRegistry getRegistry() {
        return registry;
    }

    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    public ViewWrapperHelper getWrapperHelper() {
        return wrapperHelper;
    }

    /**
     * Every caller gets the same tracker instance, created with the factory.
     */
    public ObjectTracker getObjectTracker() {
        return objectTracker;
    }

    /**
     * Returns the poster given to the constructor.
     */
    public UiThreadPoster getPoster() {
        return poster;
    }
}
