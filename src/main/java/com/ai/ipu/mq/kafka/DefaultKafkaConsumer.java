/*
 * Minimal consumer that only writes each topic and message to the debug log and does no other
 * processing.
 */
package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

public class DefaultKafkaConsumer extends AbstractKafkaConsumer {

	private static final ILogger LOGGER = IpuLoggerFactory.createLogger(DefaultKafkaConsumer.class);

	/**
	 * kafka消息消费
	 *
	 * @param topic kafka topic
	 */
	@Override
	public void consumer0(String topic, String message) {
		LOGGER.debug(String.format("Consumer Ing。。。topic: %s, message: %s", topic, message));
	}

}
