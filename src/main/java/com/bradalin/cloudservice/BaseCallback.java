/*
 * Base for callbacks, where subclasses must handle errors and onFinish is an empty hook.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public abstract class BaseCallback {

    public void onFinish() {
    }

    public abstract void error(final ACException e);
}
