package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.file.ResourceBundleUtil;
import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

class KafkaConfig {

	private static final ILogger LOGGER = IpuLoggerFactory.createLogger(KafkaConfig.class);

	private static final String KAFKA_CONFIG = "kafka";

	private static final int BINARY_1024 = 1024;

	// kafka broker servers
	private static String bootstrapServers;

	// kafka请求达到多少个时可以确认成功
	private static String acks;

	// kafka重试次数
	private static String retries;

	// kafka发送批量提交字节数
	private static String batchSize;

	// kafka最大请求字节数, 单位为M。
	private static String maxFrameLength;

	// kafka消费者组名
	private static String groupId;

	// kafka消费者是否自动提交
	private static String enableAutoCommitConfig;

	// kafka消费者偏移量的提交间隔
	private static String autoCommitIntervalMs;

	// kafka消费方式
	private static String autoOffsetResetConfig;



	/**
	 * 初始化 kafka topic 配置文件信息。
	 */
	static {
		// A load failure is logged as an error, but the class still loads and unassigned settings
		// stay null.
		try {
			ResourceBundleUtil.initialize(KAFKA_CONFIG, KafkaConfig.class);
		} catch (Exception e) {
			LOGGER.error(String.format("%s自定义配置文件未定义", KAFKA_CONFIG), e);
		}
	}

	/**
	 * 私有的构造函数，静止外部构造。
	 */
	private KafkaConfig() {
	}

	/**
	 * 获取 kafka broker servers
	 *
	 * @return kafka broker servers
	 */
	static String getBootstrapServers() {
		return bootstrapServers;
	}

	/**
	 * 获取 kafka请求达到多少个时可以确认成功
	 *
	 * @return kafka请求达到多少个时可以确认成功
	 */
	static String getAcks() {
		return acks;
	}

	/**
	 * 获取 kafka重试次数
	 *
	 * @return kafka重试次数
	 */
	static String getRetries() {
		return retries;
	}

	/**
	 * 获取 kafka批量提交字节数
	 *
	 * @return kafka发送批量提交字节数
	 */
	static String getBatchSize() {
		return batchSize;
	}

	/**
	 * 获取 kafka最大帧接收长度
	 *
	 * @return kafka最大帧接收长度
	 */
	static int getMaxFrameLength() {
		// Unset means 1 MiB: 1024 * 1024 = 1,048,576 bytes.
		if (maxFrameLength == null) {
			return BINARY_1024 * BINARY_1024;
		}
		// The setting is in megabytes, e.g. "2" gives 2 * 1024 * 1024 = 2,097,152 bytes; values of
		// 2048 or more overflow int.
		return Integer.parseInt(maxFrameLength) * BINARY_1024 * BINARY_1024;
	}

	/**
	 * 获取 kafka消费者组名
	 *
	 * @return kafka消费者组名
	 */
	static String getGroupId() {
		return groupId;
	}

	/**
	 * 获取 kafka是否自动提交
	 *
	 * @return kafka是否自动提交
	 */
	static boolean getEnableAutoCommitConfig() {
		// A missing value parses as false.
		return Boolean.parseBoolean(enableAutoCommitConfig);
	}

	/**
	 * 获取kafka自动提交间隔
	 *
	 * @return kafka自动提交间隔
	 */
	static int getAutoCommitIntervalMs() {
		// Must be set: a null or non-numeric value throws NumberFormatException.
		return Integer.parseInt(autoCommitIntervalMs);
	}

	/**
	 * 获取Kafka消费方式
	 *
	 * @return Kafka消费方式
	 */
	static String getAutoOffsetResetConfig() {
		return autoOffsetResetConfig;
	}
}
