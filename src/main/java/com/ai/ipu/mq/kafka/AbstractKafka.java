/*
 * Runs a blocking poll loop over one topic's cached consumer and passes each record's value, as a
 * string, to the inherited two-argument consumer, while subclasses supply producer0 and consumer0.
 * The loop ends only by exception. The consumer then rewinds to the first unhandled record of each
 * partition, commits, is dropped from KafkaManager's cache and is closed.
 */
package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;
import com.ai.ipu.mq.AbstractMessageQueue;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.TopicPartition;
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
		// 本批次各分区下一条待处理记录的偏移量；处理中途异常时回退到这里，未处理的记录不被提交
		Map<TopicPartition, Long> unprocessed = new HashMap<TopicPartition, Long>();
		try {
			while (true) {
				ConsumerRecords<String, Object> records = kafkaConsumer.poll(Duration.ofSeconds(100));
				LOGGER.debug(String.format("主题：%s, 记录数： %d", topic, records.count()));
				// Each partition in a batch has at least one record, so get(0) gives its first
				// offset; for example, partition 0 holding offsets 5 to 7 starts at 5.
				records.partitions().forEach(partition -> unprocessed.put(partition, records.records(partition).get(0).offset()));
				for (ConsumerRecord<String, Object> record : records) {
					String message = record.value() == null ? null : record.value().toString();
					LOGGER.debug(String.format("偏移量：%d， 值:%s", record.offset(), message));
					consumer(topic, message);
					// If handling offset 6 then throws, the entry stays at 6, so the seek replays
					// offsets 6 and 7 on the next run.
					unprocessed.put(new TopicPartition(record.topic(), record.partition()), record.offset() + 1);
				}
				unprocessed.clear();

			}
		} catch (WakeupException e) {
		} finally {
			unprocessed.forEach(kafkaConsumer::seek);
			try {
				kafkaConsumer.commitSync();
			} finally {
				// 关闭的消费者不再缓存，再次调用 consumer(topic) 时重新创建
				KafkaManager.removeConsumer(topic);
				kafkaConsumer.close();
			}
			LOGGER.error("Closed consumer and we are done");
		}
	}
}
