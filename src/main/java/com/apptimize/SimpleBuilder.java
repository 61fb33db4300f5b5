package com.apptimize;

@SuppressWarnings("UnusedDeclaration")
class SimpleBuilder extends IndexedBuilder<SimpleBuilder> {

    protected SimpleBuilder(ApptimizeEventType config) {
        super(config);
    }

    @Override
    protected SimpleBuilder self() {
        return this;
    }


}
