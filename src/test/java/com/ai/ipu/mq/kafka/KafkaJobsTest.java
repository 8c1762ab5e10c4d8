package com.ai.ipu.mq.kafka;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ai.ipu.basic.util.IpuException;
import com.ai.ipu.mq.MessageQueueManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.admin.Admin;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.Test;

/**
 * The library's jobs against the Kafka broker on localhost:9092 (start-kafka.sh).
 */
class KafkaJobsTest {

	/** Collects each message, and the consumer's subscription as seen on its own thread. */
	static class CollectingConsumer extends AbstractKafkaConsumer {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		volatile Set<String> subscription;

		@Override
		protected void consumer0(String topic, String message) {
			// Read on the consumer's own thread, because a KafkaConsumer may only be woken up from
			// other threads.
			subscription = KafkaManager.getConsumer(topic).subscription();
			// String.valueOf turns a null message into "null", because LinkedBlockingQueue refuses
			// null elements.
			received.add(String.valueOf(message));
		}
	}

	/** Runs consumer(topic) on its own thread until every expected message arrived, then wakes it up. */
	private static CollectingConsumer consume(CollectingConsumer consumer, String topic, List<String> expected, List<String> received) throws Exception {
		Thread thread = new Thread(() -> consumer.consumer(topic));
		thread.start();
		while (!received.containsAll(expected)) {
			String message = consumer.received.poll(60, TimeUnit.SECONDS);
			assertNotNull(message, "missing messages on " + topic + ": got " + received + ", want " + expected);
			received.add(message);
		}
		// This relies on getConsumer(topic) returning the same consumer that the loop polls.
		KafkaManager.getConsumer(topic).wakeup();
		thread.join(30000);
		assertFalse(thread.isAlive(), "wakeup() did not end the consumer loop");
		return consumer;
	}

	private static String newTopic(String job) {
		// A random suffix gives each run a fresh topic, so messages from earlier runs are never
		// read.
		return "ipu-" + job + "-" + UUID.randomUUID();
	}

	@Test
	void sentMessagesAreConsumedInOrderByTheGroup() throws Exception {
		String topic = newTopic("send");
		List<String> messages = Arrays.asList("one", "two", "three");
		DefaultKafkaProducer producer = new DefaultKafkaProducer();
		for (String message : messages) {
			producer.producer(topic, message);
		}
		List<String> received = new ArrayList<String>();
		CollectingConsumer consumer = consume(new CollectingConsumer(), topic, messages, received);
		assertEquals(messages, received);
		assertEquals(Collections.singleton(topic), consumer.subscription);
	}

	@Test
	void aFailedRecordAndTheRestOfItsBatchAreConsumedByTheNextCall() throws Exception {
		String topic = newTopic("failed");
		DefaultKafkaProducer producer = new DefaultKafkaProducer();
		// The null message checks that a null value reaches consumer0 unchanged.
		for (String message : Arrays.asList(null, "fail", "last")) {
			producer.producer(topic, message);
		}
		// Handling "fail" throws the first time, as an override of consumer(topic, message) may.
		CollectingConsumer consumer = new CollectingConsumer() {
			boolean failed;

			@Override
			public void consumer(String topic, String message) {
				if ("fail".equals(message) && !failed) {
					failed = true;
					throw new IllegalStateException("handling failed");
				}
				super.consumer(topic, message);
			}
		};
		Thread thread = new Thread(() -> consumer.consumer(topic));
		thread.start();
		// The exception thrown by the override must end consumer(topic) itself, or this join times
		// out after 60 s.
		thread.join(60000);
		assertFalse(thread.isAlive(), "the failure did not end the consumer loop");
		// A null value is handed on as null, not thrown as NullPointerException.
		assertEquals("null", consumer.received.poll());
		// The next call builds a new consumer, which starts again at the failed record.
		List<String> received = new ArrayList<String>();
		// By now failed is true, so "fail" goes through on this second call.
		consume(consumer, topic, Arrays.asList("fail", "last"), received);
		assertEquals(Arrays.asList("fail", "last"), received);
	}

	@Test
	void partitionStrAssignsThosePartitions() throws Exception {
		String topic = newTopic("partitions");
		Properties adminProperties = new Properties();
		adminProperties.put(AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, KafkaConfig.getBootstrapServers());
		try (Admin admin = Admin.create(adminProperties)) {
			// Two partitions with replication factor 1 suit a single broker. The topic exists
			// before sending, so partition 1 is present.
			admin.createTopics(Collections.singleton(new NewTopic(topic, 2, (short) 1))).all().get();
		}
		List<String> messages = Arrays.asList("p0", "p1");
		for (int partition = 0; partition < 2; partition++) {
			// get() waits for each send, so both records exist before consuming starts.
			KafkaManager.getProducer(topic).send(new ProducerRecord<String, Object>(topic, partition, null, messages.get(partition))).get();
		}
		// The property is cleared in finally, so other tests consume by group subscription.
		System.setProperty("partitionStr", "0-1");
		try {
			List<String> received = new ArrayList<String>();
			CollectingConsumer consumer = consume(new CollectingConsumer(), topic, messages, received);
			// The comparison uses sets because order is kept only within a partition.
			assertEquals(new HashSet<String>(messages), new HashSet<String>(received));
			assertTrue(consumer.subscription.isEmpty(), "assigned partitions, not a group subscription");
		} finally {
			System.clearProperty("partitionStr");
		}
	}

	@Test
	void failedSendIsResentToTheBackupTopic() throws Exception {
		String message = "failed-" + UUID.randomUUID();
		// Space and "!" are not legal in a Kafka topic name, so this send fails and the message
		// should be resent to the backup topic.
		new DefaultKafkaProducer().producer("bad topic!", message);
		// consume fails unless the message arrives on the backup topic
		consume(new CollectingConsumer(), MessageQueueManager.getBakTopic(), Collections.singletonList(message), new ArrayList<String>());
		// A message over maxFrameLength fails on the backup topic too; that failure is logged, not resent again.
		new DefaultKafkaProducer().producer(newTopic("large"), new String(new char[KafkaConfig.getMaxFrameLength()]));
	}

	@Test
	void oneWayBasesRefuseTheOtherWay() {
		// producer0 and consumer0 are protected, and this test shares their package.
		assertThrows(IpuException.class, () -> new DefaultKafkaConsumer().producer0("t", "m"));
		assertThrows(IpuException.class, () -> new DefaultKafkaProducer().consumer0("t", "m"));
		// Through producer(...) and consumer(topic, message) the refusal is logged and the caller goes on.
		new DefaultKafkaConsumer().producer("t", "m");
		new DefaultKafkaProducer().consumer("t", "m");
	}
}
