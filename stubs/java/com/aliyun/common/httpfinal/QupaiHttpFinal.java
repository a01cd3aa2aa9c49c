// Stand-in for the Aliyun short-video SDK's QupaiHttpFinal (its resource download client): there
// is no resource server here, so setting it up keeps nothing.
package com.aliyun.common.httpfinal;

public final class QupaiHttpFinal {
    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();

    private QupaiHttpFinal() {}

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
    }
}
