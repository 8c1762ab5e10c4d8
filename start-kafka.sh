#!/usr/bin/env bash
# Starts a single-node Apache Kafka broker (KRaft) on localhost:9092 in the background.
# Does nothing when a broker already answers there. Data and log: $KAFKA_DIR.
set -euo pipefail
cd "$(dirname "$0")"
KAFKA_DIR=${KAFKA_DIR:-/tmp/ipu-mq-kafka}
answers() { (exec 3<>/dev/tcp/localhost/9092) 2>/dev/null; }
answers && { echo "Kafka broker already answers on localhost:9092"; exit 0; }

mkdir -p "$KAFKA_DIR"
mvn -B -q -Pbroker dependency:build-classpath -Dmdep.outputFile="$KAFKA_DIR/classpath"
cat > "$KAFKA_DIR/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:9093
listeners=PLAINTEXT://localhost:9092,CONTROLLER://localhost:9093
controller.listener.names=CONTROLLER
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$KAFKA_DIR/data
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS
CP=$(cat "$KAFKA_DIR/classpath")
if [ ! -f "$KAFKA_DIR/data/meta.properties" ]; then
	java -cp "$CP" kafka.tools.StorageTool format -c "$KAFKA_DIR/server.properties" \
		-t "$(java -cp "$CP" kafka.tools.StorageTool random-uuid)"
fi
nohup java -cp "$CP" kafka.Kafka "$KAFKA_DIR/server.properties" \
	> "$KAFKA_DIR/kafka.log" 2>&1 &
for _ in $(seq 120); do
	answers && { echo "Kafka broker started on localhost:9092 (log: $KAFKA_DIR/kafka.log)"; exit 0; }
	sleep 1
done
echo "Kafka broker did not answer on localhost:9092; see $KAFKA_DIR/kafka.log" >&2
exit 1
