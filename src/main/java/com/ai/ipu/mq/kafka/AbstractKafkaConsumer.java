/*
 * Consumer-only base: producer0 always throws IpuException, and consumer0 stays abstract for
 * subclasses to implement.
 */
package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.util.IpuException;

public abstract class AbstractKafkaConsumer extends AbstractKafka {
	@Override
	protected void producer0(String topic, String message) throws Exception {
		throw new IpuException("不支持此方法。。。");
	}

	@Override
	abstract protected void consumer0(String topic, String message) throws Exception;
}
