package com.ai.ipu.mq;

import com.ai.ipu.basic.log.ILogger;
import com.ai.ipu.basic.log.IpuLoggerFactory;

/**
 * Subclasses supply producer0 and consumer0; the public methods wrap them so callers never see an
 * Exception from either.
 */
public abstract class AbstractMessageQueue {

	private static final ILogger LOGGER = IpuLoggerFactory.createLogger(AbstractMessageQueue.class);

	abstract protected void producer0(String topic, String message) throws Exception;

	abstract protected void consumer0(String topic, String message) throws Exception;

	/**
	 * 发送消息，发送失败时交给 producerFailed 处理
	 *
	 * @param topic   topic
	 * @param message 发送消息
	 */
	public void producer(String topic, String message) {
		try {
			producer0(topic, message);
		} catch (Exception e) {
			// A failed send does not reach the caller; producerFailed is public, so a subclass can
			// override it to resend elsewhere.
			producerFailed(topic, message, e);
		}
	}

	/**
	 * 消息发送失败处理
	 *
	 * @param topic   topic
	 * @param message 发送消息
	 * @param e       发送异常
	 */
	public void producerFailed(String topic, String message, Exception e) {
		LOGGER.error(String.format("消息发送失败。topic: %s, message: %s, exception: %s", topic, message, e.getMessage()), e);
	}

	/**
	 * 消费消息
	 *
	 * @param topic   topic
	 * @param message 消费消息
	 */
	public void consumer(String topic, String message) {
		try {
			consumer0(topic, message);
		} catch (Exception e) {
			// A consume failure is only logged and not rethrown, so the caller goes on with the
			// next message.
			LOGGER.error(String.format("消息消费失败。topic: %s, message: %s, exception: %s", topic, message, e.getMessage()), e);
		}
	}
}
