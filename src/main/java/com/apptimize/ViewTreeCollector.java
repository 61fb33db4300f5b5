package com.apptimize;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides bindings for the backing view's children by using the {@link ViewGroup#getChildAt(int)} API.
 */
public class ViewTreeCollector extends ViewTreeNode
{

    private static final String TAG = ViewTreeCollector.class.getSimpleName();

    //private reference to view bindings factory
    private ViewBindingFactory factory;

    private static Boolean marginsKnown = null;

    private static Boolean indexFieldAvailable = true;

    private static final String[] STRINGS = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Builds a collector based on a {@link View} and {@link ViewCallback}
     *
     * @param view The view whose children are collected
     * @param callback A callback to forward reporting interactions
     * @param index The index of the view in a {@link ViewGroup}
     */
    public ViewTreeCollector(View view, ViewCallback callback, Integer index, ViewBindingFactory factory) {
        super(view, callback, index, factory);

        this.factory = factory;
    }

    @Override
    protected List<ReflectionCallbacks> collectChildren()
    {
        //init array
        List<ReflectionCallbacks> viewBindings = new ArrayList<ReflectionCallbacks>();

        //get backing view
        View viewRoot = getViewRef().get();

        if (viewRoot == null)
            return viewBindings;

        if (!(viewRoot instanceof ViewGroup))
            return viewBindings;

        //cast to view group
        ViewGroup viewGroup = (ViewGroup) viewRoot;

        //check which layout parameter fields are available
        prepareLayoutFields(viewGroup);

        //if this attribute is not known, skip processing of children
        if (!hasLayoutFieldInfo()) {
            return viewBindings;
        }

        //local field for index fetching
        ViewGroup.LayoutParams layoutParams = null;

        //run through all child
        for (int indexRoot = 0, totalChildren = viewGroup.getChildCount(); indexRoot < totalChildren; indexRoot++)
        {
            try
            {
                //fetch the child
                View viewChild = viewGroup.getChildAt(indexRoot);

                //check on view type
                if (!factory.isNotAdapterView(viewChild)) {
                    continue;
                }

                //compute index in the view
                int indexChild = indexRoot;

                //read the index from the layout parameters, if possible
                if (indexFieldAvailable)
                {
                    layoutParams = viewChild.getLayoutParams();
                    Field fieldIndex = layoutParams.getClass().getDeclaredField(STRINGS[3]);
                    fieldIndex.setAccessible(true);
                    indexChild = fieldIndex.getInt(layoutParams);
                }

                //add newly built view bindings to output array
                viewBindings.add(factory.bindView(viewChild, this, indexChild));
            }
            catch (Exception exception)
            {
                ApptimizeLogger.warning(TAG, STRINGS[1]
                    + indexRoot + STRINGS[2] + totalChildren + " " +
                    (layoutParams == null ? STRINGS[0] : layoutParams.getClass().getName()), exception
                );
            }
        }

        //return child view bindings
        return viewBindings;
    }

    /**
     * Checks which fields the layout parameters of the first child declare.
     */
    private void prepareLayoutFields(final ViewGroup viewGroup) {

        //prepare fields
        if (viewGroup.getChildCount() > 0){
            try
            {
                //get field from view layout parameters
                ViewGroup.LayoutParams layoutParams = viewGroup.getChildAt(0).getLayoutParams();

                //look up the field
                layoutParams.getClass().getDeclaredField(STRINGS[4]);

                marginsKnown = false;
            }
            catch (Exception exceptionMissingMargins) {

                marginsKnown = true;
                ApptimizeLogger.warningForced(TAG, STRINGS[5]
                );

            }

            try {
                //get field from view layout parameters
                ViewGroup.LayoutParams layoutParams = viewGroup.getChildAt(0).getLayoutParams();

                //look up the field
                layoutParams.getClass().getDeclaredField(STRINGS[6]);
                indexFieldAvailable = true;
            } catch (Exception exceptionMissingMargins) {
                indexFieldAvailable = false;
            }
        }
    }

    private boolean hasLayoutFieldInfo () {
        return (marginsKnown != null) && (!marginsKnown.booleanValue());
    }

    // Decodes an obfuscated string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

}
