/*
 * Fixes the IntValueEventBuilder type parameter to itself, so that inherited chained calls return
 * this concrete builder through self.
 */
package com.apptimize;

@SuppressWarnings("UnusedDeclaration")
class DefaultIntValueEventBuilder extends IntValueEventBuilder<DefaultIntValueEventBuilder> {

    protected DefaultIntValueEventBuilder(ApptimizeEventType config) {
        super(config);
    }

    @Override
    protected DefaultIntValueEventBuilder self() {
        return this;
    }


}
