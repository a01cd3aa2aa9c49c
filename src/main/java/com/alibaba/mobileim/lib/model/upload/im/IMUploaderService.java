/*
 * Builds one process-wide segmented upload service for IM message files. init fills a config
 * object with the IM filter, exception handler and result parser, plus two factories: one makes a
 * retry policy for each upload request, the other makes segment size strategies. It then creates
 * the service on the channel's application context, initializes it with that config and stores it.
 * Because init is synchronized and returns early once the service is stored, repeated or
 * concurrent calls configure it only once.
 */
package com.alibaba.mobileim.lib.model.upload.im;

import com.alibaba.anynetwork.config.ANConfig;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.upload.im.exception.IMUploadExceptionHandler;
import com.alibaba.mobileim.channel.upload.im.retry.IMRetryPolicy;
import com.alibaba.mobileim.channel.upload.im.strategy.IMDynamicSizeDecisionStratrgy;
import com.alibaba.mobileim.channel.upload.im.upload.filter.IMUploadFilter;
import com.alibaba.mobileim.channel.upload.im.upload.parse.IMUploadResultParser;
import com.alibaba.sharkupload.core.SharkService;
import com.alibaba.sharkupload.core.UploadRequest;
import com.alibaba.sharkupload.core.retry.AbRetryPolicy;
import com.alibaba.sharkupload.core.retry.IRetryPolicyFactory;
import com.alibaba.sharkupload.core.segment.strategy.ISizeDecisionStrategy;
import com.alibaba.sharkupload.core.segment.strategy.ISizeDecisionStrategyFactory;

/**
 * The segmented uploader of the IM messages' files: a shark upload service set up once with the
 * IM kit's filter, exception handler, result parser, retry policy and segment size strategy.
 */
public class IMUploaderService {

    private static SharkService sService;

    public static synchronized void init() {
        // Once a service is stored, later calls do nothing, so a configuration change needs a new
        // process.
        if (sService != null) {
            return;
        }
        ANConfig config = new ANConfig();
        config.setProperty("IUploadFilter", new IMUploadFilter());
        config.setProperty("IUploadExceptionHandler", new IMUploadExceptionHandler());
        config.setProperty("IUploadResultParser", new IMUploadResultParser());
        // The factory builds a fresh IMRetryPolicy for each request it is handed, so retry state
        // is never shared between uploads.
        config.setProperty("IUploaderRetryPolicyFac", new IRetryPolicyFactory() {
            @Override
            public AbRetryPolicy generate(UploadRequest request) {
                return new IMRetryPolicy(request);
            }
        });
        // Each call to generate returns a new strategy instance, not a shared one.
        config.setProperty("ISizeDecisionStrategyFactory", new ISizeDecisionStrategyFactory() {
            @Override
            public ISizeDecisionStrategy generate() {
                return new IMDynamicSizeDecisionStratrgy();
            }
        });
        SharkService service = new SharkService(IMChannel.getApplication());
        service.init(config);
        // The field is set only after service.init returns, so if setup throws, sService stays
        // null and the next init call tries again.
        sService = service;
    }
}
