/*
 * Builds Kafka clients with String serializers from KafkaConfig settings. A consumer either joins
 * its group by subscription or, when the partitionStr system property is set, is pinned to the
 * listed partitions.
 */
package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.string.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;

/**
 * Caches one producer and one consumer per topic; each is built on first request and reused
 * afterwards, until the consumer's consume loop ends and removes it.
 */
class KafkaManager {

	private KafkaManager() {

	}

	private static final String SPLIT_DASH = "-";

	private static final Map<String, KafkaProducer<String, Object>> PRODUCER_MAP = new ConcurrentHashMap<String, KafkaProducer<String, Object>>();

	private static final Map<String, KafkaConsumer<String, Object>> CONSUMER_MAP = new ConcurrentHashMap<String, KafkaConsumer<String, Object>>();

	// 组对应分区键
	private static final String PARTITION_STRING_KEY = "partitionStr";

	static KafkaProducer<String, Object> getProducer(String topic) {
		// computeIfAbsent runs getProducer0 at most once per topic even under concurrent calls; if
		// construction throws, nothing is cached and the next call retries.
		return PRODUCER_MAP.computeIfAbsent(topic, key -> getProducer0(topic));
	}

	static KafkaConsumer<String, Object> getConsumer(String topic) {
		return CONSUMER_MAP.computeIfAbsent(topic, key -> getConsumer0(topic));
	}

	static void removeConsumer(String topic) {
		// Called after the consume loop closes the consumer, so a later getConsumer builds a fresh
		// one instead of returning a closed instance.
		CONSUMER_MAP.remove(topic);
	}

	// 由 computeIfAbsent 存入 PRODUCER_MAP
	private static KafkaProducer<String, Object> getProducer0(String topic) {
		Properties producerProperties = new Properties();
		producerProperties.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, KafkaConfig.getBootstrapServers());
		producerProperties.put(ProducerConfig.ACKS_CONFIG, KafkaConfig.getAcks());
		producerProperties.put(ProducerConfig.RETRIES_CONFIG, KafkaConfig.getRetries());
		producerProperties.put(ProducerConfig.BATCH_SIZE_CONFIG, KafkaConfig.getBatchSize());
		// Sent in bytes: a configured value of 5 gives 5 * 1024 * 1024 = 5242880, and an unset
		// value gives 1048576.
		producerProperties.put(ProducerConfig.MAX_REQUEST_SIZE_CONFIG, KafkaConfig.getMaxFrameLength());
		producerProperties.put(ProducerConfig.KEY_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
		producerProperties.put(ProducerConfig.VALUE_SERIALIZER_CLASS_CONFIG, StringSerializer.class);
		return new KafkaProducer<String, Object>(producerProperties);
	}

	// 由 computeIfAbsent 存入 CONSUMER_MAP
	private static KafkaConsumer<String, Object> getConsumer0(String topic) {
		// Read on each consumer build, so the property must be set before the first getConsumer
		// call for a topic.
		String partitionStr = System.getProperty(PARTITION_STRING_KEY, "");
		Properties consumerProperties = new Properties();
		consumerProperties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, KafkaConfig.getBootstrapServers());
		consumerProperties.put(ConsumerConfig.GROUP_ID_CONFIG, KafkaConfig.getGroupId());
		// An unset value parses to false, which leaves commits to the commitSync in
		// AbstractKafka's consume loop.
		consumerProperties.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, KafkaConfig.getEnableAutoCommitConfig());
		// Integer.parseInt fails with NumberFormatException when this setting is unset, so
		// consumer creation needs it configured.
		consumerProperties.put(ConsumerConfig.AUTO_COMMIT_INTERVAL_MS_CONFIG, KafkaConfig.getAutoCommitIntervalMs());
		consumerProperties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, KafkaConfig.getAutoOffsetResetConfig());
		consumerProperties.put(ConsumerConfig.MAX_PARTITION_FETCH_BYTES_CONFIG, KafkaConfig.getMaxFrameLength());
		consumerProperties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
		consumerProperties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, StringDeserializer.class);
		KafkaConsumer<String, Object> kafkaConsumer = new KafkaConsumer<String, Object>(consumerProperties);
		// 订阅消息
		if (!StringUtil.isEmpty(partitionStr)) {
			Collection<TopicPartition> partitionCollection = new ArrayList<TopicPartition>();
			// Partition ids are dash-separated: "0-2-5" assigns partitions 0, 2 and 5 of the
			// topic, and a non-numeric part throws NumberFormatException, so no consumer is
			// cached.
			String[] partitionIdArr = partitionStr.split(SPLIT_DASH);
			for (String partition : partitionIdArr) {
				partitionCollection.add(new TopicPartition(topic, Integer.parseInt(partition)));
			}
			// assign bypasses group rebalancing, so these partitions do not move to other group
			// members.
			kafkaConsumer.assign(partitionCollection);
		} else {
			kafkaConsumer.subscribe(Collections.singletonList(topic));
		}

		return kafkaConsumer;

	}
}
