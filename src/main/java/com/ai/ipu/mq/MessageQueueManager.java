/*
 * Holds the backup topic for failed sends, filled once at class load from the mq properties file,
 * whose bakTopic key is copied into the static field of the same name.
 */
package com.ai.ipu.mq;

import com.ai.ipu.basic.file.ResourceBundleUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

public class MessageQueueManager {

	private static final ILogger LOGGER = IpuLoggerFactory.createLogger(MessageQueueManager.class);

	private static final String MQ_CONFIG = "mq";

	// 备份topic， 发送失败的消息存入此topic
	private static String bakTopic;

	/**
	 * 初始化 mq 配置文件信息。
	 */
	static {
		try {
			ResourceBundleUtil.initialize(MQ_CONFIG, MessageQueueManager.class);
		} catch (Exception e) {
			// A missing mq file is only logged at debug level, so bakTopic stays null and
			// getBakTopic returns null.
			LOGGER.debug(String.format("%s自定义配置文件未定义", MQ_CONFIG));
		}
	}

	private MessageQueueManager() {
	}

	/**
	 * 获取备份topic
	 *
	 * @return 备份topic
	 */
	public static String getBakTopic() {
		return bakTopic;
	}
}
