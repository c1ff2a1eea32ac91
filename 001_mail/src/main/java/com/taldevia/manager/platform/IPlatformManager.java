package com.taldevia.manager.platform;

import com.taldevia.manager.log.ILoggerManager;

public interface IPlatformManager extends ILoggerManager {

}
