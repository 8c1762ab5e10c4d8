/*
 * Producer-only base: consumer0 always throws IpuException, and producer0 stays abstract for
 * subclasses to implement.
 */
package com.ai.ipu.mq.kafka;

import com.ai.ipu.basic.util.IpuException;

public abstract class AbstractKafkaProducer extends AbstractKafka {

	@Override
	abstract protected void producer0(String topic, String message) throws Exception;

	@Override
	protected void consumer0(String topic, String message) throws Exception {
		throw new IpuException("不支持此方法。。。");
	}
}
