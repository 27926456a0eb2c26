package com.nhn.android.baseapi;

import com.nhn.android.log.Logger;

import java.lang.reflect.Method;

/**
 * Runs a method of an object, found by name, with the given parameters.
 */
public class TaskRunner implements Runnable
{
    Object mRequestor;
    Method mMethod;
    Object[] mParams = new Object[0];
    public Object mResult;

    public void setParams(Object... params)
    {
        mParams = (params == null) ? new Object[0] : params;
    }

    /**
     * Finds a method of that name taking as many parameters as were set; false when there is none.
     */
    public boolean setMethod(Object requestor, String methodName)
    {
        mRequestor = requestor;
        mMethod = null;
        for (Class<?> cls = requestor.getClass(); cls != null && mMethod == null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterTypes().length == mParams.length) {
                    method.setAccessible(true);
                    mMethod = method;
                    break;
                }
            }
        }
        return mMethod != null;
    }

    @Override
    public void run()
    {
        if (mMethod == null) {
            return;
        }
        try {
            mResult = mMethod.invoke(mRequestor, mParams);
        } catch (Exception e) {
            Logger.write(e);
        }
    }
}
