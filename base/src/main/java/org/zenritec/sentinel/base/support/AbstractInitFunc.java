/*
 * Sentinel InitFunc base that runs the subclass's initialize only until one run succeeds; a failed
 * run can be retried by the next init call.
 */
package org.zenritec.sentinel.base.support;

import com.alibaba.csp.sentinel.init.InitFunc;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractInitFunc implements InitFunc {

    private final AtomicBoolean initialized = new AtomicBoolean(false);

    protected AbstractInitFunc(){
        super();
    }

    @Override
    public final void init() throws Exception {
        if (initialized.compareAndSet(false, true)) {

            try {
                this.initialize();
            } catch (Exception e) {

                // Clearing the flag lets a later init call retry. The cause is rethrown wrapped in
                // a new Exception.
                initialized.compareAndSet(true, false);
                throw new Exception(e);
            }
        }
    }

    protected abstract void initialize() throws Exception;
}
