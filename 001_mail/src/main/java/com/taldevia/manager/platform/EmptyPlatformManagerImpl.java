package com.taldevia.manager.platform;

import com.taldevia.manager.log.EmptyLoggerImpl;

/**
 * The empty platform: it records nothing.
 */
public class EmptyPlatformManagerImpl extends EmptyLoggerImpl implements IPlatformManager {

}
