package com.apptimize;

import android.view.View;

/**
 * The node of a page of a pager-like group; its index is the page position, which changes as pages are reused.
 */
class PageViewBinding extends ViewTreeNode {
    private Integer page;

    PageViewBinding(View view, ViewCallback parent, Integer page, ViewBindingFactory factory) {
        super(view, parent, page, factory);
        this.page = page;
    }

    void updatePage(Integer page) {
        this.page = page;
        onEnd();
    }

    @Override
    protected ViewComponent createDescriptor(View view) {
        return ViewComponent.create("", view.getClass(), null, page);
    }
}
