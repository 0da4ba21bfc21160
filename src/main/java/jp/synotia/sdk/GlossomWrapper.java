/*
 * Bridges the public NoahGlossom API to an ad SDK that is reached only through reflection, so this
 * code compiles and loads even when that SDK is absent. Each call resolves a class by name, looks
 * up a method by name and exact parameter types, and invokes it. Any reflective failure is logged
 * and becomes a null result, which callers turn into defaults such as null or false. Listener
 * registrations build java.lang.reflect.Proxy instances of the SDK's listener interfaces. Their
 * handlers unpack the SDK's callback arguments and forward plain values to the NoahGlossom
 * listener types. The only state kept is the listener held by each proxy handler.
 */
package jp.synotia.sdk;

import android.app.Activity;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

import jp.synotia.sdk.framework.util.Logger;

/**
 * Wrapper of GlossomAd SDK API. <br>
 * Calls the GlossomAd SDK through reflection.
 */
class GlossomWrapper
{
    /**
     * A null parameter-type array makes getMethod select the no-argument method, and null
     * arguments to invoke mean no arguments, so these two are always passed together for getter
     * calls.
     */
    private static final Class<?>[] NULL_PARAM_TYPES = null;
    private static final Object[] NULL_PARAMS = null;
    /**
     * Fully qualified SDK type names. They must match the SDK exactly, because a mismatch only
     * appears at run time as a logged ClassNotFoundException and a null result.
     */
    private static final String INTERFACE_AD_LISTENER = "com.glossompremiumads.Listener.AdListener";
    private static final String INTERFACE_AD_REWARD_LISTENER = "com.glossompremiumads.Listener.AdRewardListener";
    private static final String INTERFACE_AD_AVAILABLE_LISTENER = "com.glossompremiumads.Listener.AdAvailableListener";
    private static final String CLASS_GLOSSOM = "com.glossompremiumads.GlossomPremiumAds";
    private static final String CLASS_CLIENT_OPTIONS = "com.glossompremiumads.Model.ClientOptions";
    private static final String CLASS_AD = "com.glossompremiumads.Model.Ad";
    private static final String CLASS_AD_REWARD = "com.glossompremiumads.Model.AdReward";
    /**
     * onAttemptFinished and onAdStarted are callback names matched in ProxyAdListener, shown and
     * isSuccess are getters read from callback arguments, and the rest are static methods on the
     * SDK's main class.
     */
    private static final String METHOD_ON_ATTEMPT_FINISHED = "onAttemptFinished";
    private static final String METHOD_ON_AD_STARTED = "onAdStarted";
    private static final String METHOD_SHOWN = "shown";
    private static final String METHOD_IS_SUCCESS = "isSuccess";
    private static final String METHOD_CONFIGURE = "configure";
    private static final String METHOD_SHOW_REWARD_VIDEO = "showRewardVideo";
    private static final String METHOD_SET_REWARD_LISTENER = "setRewardListener";
    private static final String METHOD_SET_CUSTOM_ID = "setCustomID";
    private static final String METHOD_GET_CUSTOM_ID = "getCustomID";
    private static final String METHOD_IS_READY = "isReady";
    private static final String METHOD_ADD_AD_AVAILABILITY_LISTENER = "addAdAvailabilityListener";
    private static final String METHOD_ADD_TEST_DEVICE = "addTestDevice";

    /**
     * Looks up a public method, including inherited public ones, and invokes it on receiver, which
     * is null for static methods. Lookup, access and argument errors, and any exception thrown
     * inside the target method, are all logged and returned as null. A null return therefore means
     * failure, a genuine null result or a void method alike.
     */
    private static Object invokeMethod(Class<?> klass,
                                       Object receiver,
                                       String methodName,
                                       Class<?>[] paramTypes,
                                       Object[] params)
    {
        Object ret = null;

        try
        {
            Method method = klass.getMethod(methodName, paramTypes);
            ret = method.invoke(receiver, params);
        }
        catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | IllegalArgumentException e)
        {
            Logger.e(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Resolves the class by name first; a missing class is logged and yields null, just like a
     * failed call.
     */
    private static Object invokeMethod(String className,
                                       Object receiver,
                                       String methodName,
                                       Class<?>[] paramTypes,
                                       Object[] params)
    {
        Object ret = null;

        try
        {
            Class<?> klass = Class.forName(className);
            ret = invokeMethod(klass, receiver, methodName, paramTypes, params);
        }
        catch (ClassNotFoundException e)
        {
            Logger.e(e.getMessage(), e);
        }

        return ret;
    }

    /**
     * Every SDK entry point used here is static on the main class, hence the null receiver.
     */
    private static Object invokeGlossomMethod(String methodName,
                                              Class<?>[] paramTypes,
                                              Object[] params)
    {
        return invokeMethod(CLASS_GLOSSOM, null, methodName, paramTypes, params);
    }

    /**
     * Guards the casts in the callers: only a non-null instance of klass passes, so a failed
     * reflective call (null) falls through to the caller's default.
     */
    private static boolean isTypeOf(Class<?> klass, Object obj)
    {
        if (obj == null) return false;
        return klass.isInstance(obj);
    }

    static void configure(Activity activity, String glossomAdsAppId, List<String> glossomAdsZoneIdList)
    {
        try
        {
            // The options class is loaded only so that getMethod can match the four-parameter
            // configure signature; the options argument itself is passed as null. If this class is
            // missing, configure is not attempted at all.
            Class<?> clientOptionsClass = Class.forName(CLASS_CLIENT_OPTIONS);

            invokeGlossomMethod(METHOD_CONFIGURE,
                                new Class<?>[] { Activity.class, clientOptionsClass, String.class, List.class },
                                new Object[] { activity, null, glossomAdsAppId, glossomAdsZoneIdList });
        }
        catch (ClassNotFoundException e)
        {
            Logger.e(e.getMessage(), e);
        }
    }

    static void showRewardVideo(String zoneId, NoahGlossom.AdListener listener)
    {
        try
        {
            Class<?> adListenerClass = Class.forName(INTERFACE_AD_LISTENER);
            ProxyAdListener proxyAdListener = new ProxyAdListener(listener);
            // The proxy is created in the SDK interface's own class loader, so the interface is
            // visible to that loader, as Proxy.newProxyInstance requires.
            Object proxyInstance = Proxy.newProxyInstance(adListenerClass.getClassLoader(),
                                                          new Class<?>[] { adListenerClass },
                                                          proxyAdListener);
            invokeGlossomMethod(METHOD_SHOW_REWARD_VIDEO,
                                new Class<?>[] { String.class, adListenerClass },
                                new Object[] { zoneId, proxyInstance });
        }
        catch (ClassNotFoundException e)
        {
            Logger.e(e.getMessage(), e);
        }
    }

    /**
     * Each call registers a new proxy around the given listener; whether it replaces an earlier
     * one is up to the SDK.
     */
    static void setRewardListener(NoahGlossom.AdRewardListener listener)
    {
        try
        {
            Class<?> adRewardListenerClass = Class.forName(INTERFACE_AD_REWARD_LISTENER);
            ProxyAdRewardListener proxyAdRewardListener = new ProxyAdRewardListener(listener);
            Object proxyInstance = Proxy.newProxyInstance(adRewardListenerClass.getClassLoader(),
                                                          new Class<?>[] { adRewardListenerClass },
                                                          proxyAdRewardListener);
            invokeGlossomMethod(METHOD_SET_REWARD_LISTENER, new Class<?>[] { adRewardListenerClass }, new Object[] { proxyInstance });
        }
        catch (ClassNotFoundException e)
        {
            Logger.e(e.getMessage(), e);
        }
    }

    static void setCustomID(String id)
    {
        invokeGlossomMethod(METHOD_SET_CUSTOM_ID, new Class<?>[] { String.class }, new Object[] { id });
    }

    static String getCustomID()
    {
        String id = null;
        Class<String> c = String.class;
        Object ret = invokeGlossomMethod(METHOD_GET_CUSTOM_ID, NULL_PARAM_TYPES, NULL_PARAMS);
        // A null or non-String result, including one from a failed call, leaves id as null.
        if (isTypeOf(c, ret))
        {
            id = (String) ret;
        }

        return id;
    }

    static boolean isReady(String zoneId)
    {
        boolean isReady = false;

        Class<Boolean> c = Boolean.class;
        Object ret = invokeGlossomMethod(METHOD_IS_READY, new Class<?>[] { String.class }, new Object[] { zoneId });
        // If the SDK returns Boolean.TRUE, the method returns true. If the class or method is
        // missing, ret is null and the result is false, so "not ready" also covers "SDK absent".
        if (isTypeOf(c, ret))
        {
            isReady = (boolean) ret;
        }

        return isReady;
    }

    static void addAdAvailabilityListener(NoahGlossom.AdAvailableListener listener)
    {
        try
        {
            Class<?> adAvailableListenerClass = Class.forName(INTERFACE_AD_AVAILABLE_LISTENER);
            // A fresh proxy is made on each call, so adding the same listener twice registers two
            // distinct proxies with the SDK.
            ProxyAdAvailabilityListener proxyListener = new ProxyAdAvailabilityListener(listener);
            Object proxyInstance = Proxy.newProxyInstance(adAvailableListenerClass.getClassLoader(),
                                                          new Class<?>[] { adAvailableListenerClass },
                                                          proxyListener);
            invokeGlossomMethod(METHOD_ADD_AD_AVAILABILITY_LISTENER,
                                new Class<?>[] { adAvailableListenerClass },
                                new Object[] { proxyInstance });
        }
        catch (ClassNotFoundException e)
        {
            Logger.e(e.getMessage(), e);
        }
    }

    static void addTestDevice(String deviceId)
    {
        invokeGlossomMethod(METHOD_ADD_TEST_DEVICE, new Class<?>[] { String.class }, new Object[] { deviceId });
    }

    // Proxy
    private static class ProxyAdAvailabilityListener implements InvocationHandler
    {
        /**
         * May be null; each forwarding method checks it before calling.
         */
        private NoahGlossom.AdAvailableListener mListener;

        ProxyAdAvailabilityListener(NoahGlossom.AdAvailableListener listener)
        {
            mListener = listener;
        }

        private void onAdAvailabilityChange(String zoneId, boolean available)
        {
            if (mListener != null)
            {
                mListener.onAdAvailabilityChange(zoneId, available);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            String zoneId = null;
            boolean isAvailable = false;
            // The handler does not check which method was called, so every call on the proxy
            // reaches the listener. For example, args ("zoneA", Boolean.TRUE) forward ("zoneA",
            // true). A single argument or wrong types forward (null, false), and the listener is
            // still notified.
            if (args != null && args.length > 1)
            {
                if (isTypeOf(String.class, args[0]) &&
                    isTypeOf(Boolean.class, args[1]))
                {
                    zoneId = (String) args[0];
                    isAvailable = (boolean) args[1];
                }
            }
            onAdAvailabilityChange(zoneId, isAvailable);

            return null;
        }
    }

    // Proxy
    private static class ProxyAdRewardListener implements InvocationHandler
    {
        private NoahGlossom.AdRewardListener mListener;

        ProxyAdRewardListener(NoahGlossom.AdRewardListener listener)
        {
            mListener = listener;
        }

        private void onReward(NoahGlossom.NoahGlossomAdReward reward)
        {
            if (mListener != null)
            {
                mListener.onReward(reward);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
        {
            Object ret;
            boolean isSuccess = false;
            try
            {
                // The listener is notified even when this class cannot be loaded or the argument
                // is not an AdReward; in those cases the reward reports isSuccess as false.
                Class<?> adRewardClass = Class.forName(CLASS_AD_REWARD);
                if (args != null && args.length > 0)
                {
                    if (isTypeOf(adRewardClass, args[0]))
                    {
                        Object adReward = args[0];
                        // isSuccess is read reflectively from the SDK's reward object; a null or
                        // non-Boolean result keeps false.
                        ret = invokeMethod(adRewardClass, adReward, METHOD_IS_SUCCESS, NULL_PARAM_TYPES, NULL_PARAMS);
                        if (ret != null && ret instanceof Boolean)
                        {
                            isSuccess = (boolean) ret;
                        }
                    }
                }
            }
            catch (ClassNotFoundException e)
            {
                Logger.e(e.getMessage(), e);
            }

            onReward(new NoahGlossom.NoahGlossomAdReward(isSuccess));

            return null;
        }
    }

    // Proxy
    private static class ProxyAdListener implements InvocationHandler
    {
        private NoahGlossom.AdListener mListener;

        ProxyAdListener(NoahGlossom.AdListener listener)
        {
            mListener = listener;
        }

        private void onAdStarted(String zoneId)
        {
            if (mListener != null)
            {
                mListener.onAdStarted(zoneId);
            }
        }

        private void onAttemptFinished(String zoneId, boolean isShown)
        {
            if (mListener != null)
            {
                mListener.onAttemptFinished(zoneId, isShown);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
        {
            Object ret;

            // Dispatch is by method name only. Calls with any other name do nothing and return
            // null.
            String methodName = method.getName();

            if (METHOD_ON_AD_STARTED.equals(methodName))
            {
                String zoneId = null;
                // A missing or non-String first argument gives a null zone ID, which is still
                // forwarded.
                if (args != null && args.length > 0 && args[0] != null && args[0] instanceof String)
                {
                    zoneId = (String) args[0];
                }
                onAdStarted(zoneId);
            }
            else if (METHOD_ON_ATTEMPT_FINISHED.equals(methodName))
            {
                String zoneId = null;
                boolean isShown = false;

                try
                {
                    // The Ad class is needed to type-check the second argument. When it cannot be
                    // loaded, onAttemptFinished still fires with a null zone and false.
                    Class<?> adClass = Class.forName(CLASS_AD);
                    if (args != null && args.length > 1)
                    {
                        if (isTypeOf(String.class, args[0]) &&
                            isTypeOf(adClass, args[1]))
                        {
                            zoneId = (String) args[0];
                            Object ad = args[1];
                            // The Boolean from the Ad's shown method becomes isShown. For example,
                            // ("zoneA", an ad whose shown returns true) forwards ("zoneA", true).
                            ret = invokeMethod(adClass, ad, METHOD_SHOWN, NULL_PARAM_TYPES, NULL_PARAMS);
                            if (ret != null && ret instanceof Boolean)
                            {
                                isShown = (boolean) ret;
                            }
                        }
                    }
                }
                catch (ClassNotFoundException e)
                {
                    Logger.e(e.getMessage(), e);
                }

                onAttemptFinished(zoneId, isShown);
            }

            return null;
        }
    }
}
