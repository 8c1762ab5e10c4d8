package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.mq.AbstractMessageQueue;

import java.time.Duration;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.errors.WakeupException;

public abstract class AbstractKafka extends AbstractMessageQueue {

	private static final ILogger LOGGER = IpuLoggerFactory.createLogger(AbstractKafka.class);

	abstract protected void producer0(String topic, String message) throws Exception;

	abstract protected void consumer0(String topic, String message) throws Exception;

	/**
	 * kafka消息消费
	 * @param topic kafka topic
	 */
	public void consumer(String topic) {
		// 订阅消息
		KafkaConsumer<String, Object> kafkaConsumer = KafkaManager.getConsumer(topic);
		try {
			// Runs until poll is interrupted by wakeup() from another thread, which raises
			// WakeupException; any other exception also leaves the loop, through the finally
			// block.
			for (; ; ) {
				ConsumerRecords<String, Object> records = kafkaConsumer.poll(Duration.ofSeconds(100));
				LOGGER.debug(String.format("主题：%s, 记录数： %d", topic, records.count()));
				for (ConsumerRecord<String, Object> record : records) {
					// A record with a null value throws NullPointerException here.
					String message = record.value().toString();
					LOGGER.debug(String.format("偏移量：%d， 值:%s", record.offset(), message));
					consumer(topic, message);
				}

			}
		} catch (WakeupException e) {
		} finally {
			// Offsets are committed before close, since a closed consumer cannot commit.
			kafkaConsumer.commitSync();
			kafkaConsumer.close();
			LOGGER.error("Closed consumer and we are done");
		}
	}
}
