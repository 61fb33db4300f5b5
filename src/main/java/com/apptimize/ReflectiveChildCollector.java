package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides bindings for the backing view group's children, reading each child's position through a
 * method looked up by reflection.
 */
public class ReflectiveChildCollector extends ViewTreeNode
{
    //constant
    private static final String TAG = ReflectiveChildCollector.class.getSimpleName();

    //view group weak reference
    private final WeakReference<ViewGroup> viewRef;

    //reference to the children method
    private Method childrenMethod = null;

    //shared view filter
    private final ViewBindingFactory factory;

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Builds a collector based on a {@link ViewGroup} and {@link ViewCallback}
     *
     * @param viewPager The view group whose children are collected
     * @param callback A callback to forward reporting interactions
     */
    public ReflectiveChildCollector(ViewGroup viewPager, ViewCallback callback, Integer index, ViewBindingFactory factory)
    {
        super(viewPager, callback, index, factory);

        //check if valid type
        if (!ViewTypeChecker.isSupported(viewPager))
        {
            throw new IllegalArgumentException(STRINGS[5]);
        }

        {
            //save weak reference
            this.viewRef = new WeakReference<ViewGroup>(viewPager);
            this.factory = factory;

        }
    }

    @Override
    protected List<ReflectionCallbacks> collectChildren ()
    {
        List<ReflectionCallbacks> childViews = new ArrayList<>();

        //fetch the view group
        ViewGroup viewPager = viewRef.get();

        if (viewPager == null)
            return childViews;

        //run through all children
        for (int indexChild = 0, nChildren = viewPager.getChildCount(); indexChild < nChildren; indexChild++)
        {
            //fetch child at index
            View viewChild = viewPager.getChildAt(indexChild);
            //check on view type
            if (!factory.isNotAdapterView(viewChild)) {
                continue;
            }

            try
            {
                if (childrenMethod == null)
                {
                    try
                    {
                        childrenMethod = viewPager.getClass().getMethod(STRINGS[3], View.class);
                    } catch (NoSuchMethodException e)
                    {
                        //fall back to the second method name
                        childrenMethod = viewPager.getClass().getMethod(STRINGS[0], View.class);
                    }
                }

                //detect ordinal position
                int cellIndex = (Integer)childrenMethod.invoke(viewPager, viewChild);

                //bind child view
                childViews.add(factory.bindPageView(viewChild, this, cellIndex));

            } catch (NoSuchMethodException exceptionNoMethodFound)
            {
                ApptimizeLogger.warningForced(TAG, STRINGS[4]);
            } catch (IllegalAccessException exceptionIllegalAccess)
            {
                ApptimizeLogger.warningForced(TAG, STRINGS[2], exceptionIllegalAccess);
            } catch (InvocationTargetException exceptionInvocationError)
            {
                ApptimizeLogger.warningForced(TAG, STRINGS[1], exceptionInvocationError);
            }
        }

        return childViews;
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 26;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
