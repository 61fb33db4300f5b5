/*
 * On each hooked call, marks the owning timer as ticked, counts it down, and calls onExpired once
 * the count reaches zero.
 */
package com.apptimize;

import java.lang.reflect.Method;

class TimerTickHandler extends HookCallback
{
    final TickingTimer owner;

    TimerTickHandler(TickingTimer owner)
    {
        this.owner = owner;
    }

    @Override
    public void invoke(Method method, Object receiver, Object[] args)
    {
        TickingTimer.setTicked(owner, true);
        if(TickingTimer.countDown(owner, false) != 0L) return;
        owner.onExpired();
    }
}
