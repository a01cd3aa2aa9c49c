package com.alibaba.android.rainbow_infrastructure.contact;

import com.alibaba.android.rainbow_infrastructure.message.callback.IMService;

/**
 * Makes the IMService that RBMsgManager works through, from the implementation class it names.
 */
public class MessageServiceFactory {

    public static IMService createRBMsg(Class<? extends IMService> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create " + serviceClass.getName(), e);
        }
    }
}
