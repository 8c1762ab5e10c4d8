/*
 * Sends every argument after the first to the topic named by the first, then consumes that same
 * topic on the main thread.
 */
package com.ai.ipu.mq.kafka;

/**
 * 示例：向 topic 发送命令行给出的消息，然后消费该 topic，直到被停止（Ctrl+C）。
 * 用法：KafkaExample topic message...
 */
public class KafkaExample {

	public static void main(String[] args) {
		String topic = args[0];
		DefaultKafkaProducer producer = new DefaultKafkaProducer();
		for (int i = 1; i < args.length; i++) {
			producer.producer(topic, args[i]);
		}
		new DefaultKafkaConsumer().consumer(topic);
	}
}
