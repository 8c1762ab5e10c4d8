/*
 * Sends string messages through KafkaManager's per-topic cached producer, and can resend a message
 * to the backup topic configured in MessageQueueManager.
 */
package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.basic.string.StringUtil;
import com.ai.ipu.mq.MessageQueueManager;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;

public class DefaultKafkaProducer extends AbstractKafkaProducer {

	private static final ILogger LOGGER = IpuLoggerFactory.createLogger(DefaultKafkaProducer.class);

	/**
	 * 向kafka topic 发送 消息
	 *
	 * @param topic   kafka topic
	 * @param message 发送消息
	 */
	@Override
	public void producer0(String topic, String message) throws Exception {
		KafkaProducer<String, Object> producer = KafkaManager.getProducer(topic);
		ProducerRecord<String, Object> record = new ProducerRecord<String, Object>(topic, message);
		// get() blocks until the broker acknowledges the send, so a failed send surfaces as an
		// exception from producer0 rather than being lost silently.
		producer.send(record).get();
		LOGGER.debug("Kafka消息发送成功");
	}

	/**
	 * Resends to the backup topic only when one is configured; any failure there is logged and
	 * swallowed, so the caller never sees it.
	 */
	public void producerFailed(String topic, String message, Exception e) {
		try {
			// 判断备份topic是否存在， 如果存在将消息存入备份topic
			String bakTopic = MessageQueueManager.getBakTopic();
			if (!StringUtil.isEmpty(bakTopic)) {
				LOGGER.error(String.format("开始处理异常消息。。。topic: %s, message: %s", topic, message));
				producer0(bakTopic, message);
			}
		} catch (Exception ex) {
			LOGGER.error(String.format("异常消息处理失败。topic: %s, message: %s, exception: %s", topic, message, ex.getMessage()), ex);
		}
	}

}
