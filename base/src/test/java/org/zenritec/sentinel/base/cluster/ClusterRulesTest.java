/*
 * Covers cluster rules: which namespace sets put an app into client mode, how a blank namespace
 * prefix is refused, and the run-once-until-success contract of AbstractInitFunc.
 */
package org.zenritec.sentinel.base.cluster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.zenritec.sentinel.base.cluster.client.ClusterClientInitFunc;
import org.zenritec.sentinel.base.cluster.client.ClusterClientOption;
import org.zenritec.sentinel.base.cluster.parser.ClusterStateAssignParser;
import org.zenritec.sentinel.base.support.AbstractInitFunc;

class ClusterRulesTest {

    @Test
    void clientModeOnlyWhenTheSetHoldsThePrefixPlusTheAppName() {
        ClusterStateAssignParser parser = new ClusterStateAssignParser();

        // convert gives 0, client mode, when the set holds "PLATFORM.SENTINEL." plus the app name
        // "sentinel-demo", whatever else it holds.
        assertEquals(0, parser.convert("[\"PLATFORM.SENTINEL.other\",\"PLATFORM.SENTINEL.sentinel-demo\"]"));
        // Otherwise -1: another app's namespace, the bare app name without prefix and an empty set
        // all give -1.
        assertEquals(-1, parser.convert("[\"PLATFORM.SENTINEL.other\"]"));
        assertEquals(-1, parser.convert("[\"sentinel-demo\"]"));
        assertEquals(-1, parser.convert("[]"));
        // With a custom prefix "NS." the expected entry is "NS.sentinel-demo".
        assertEquals(0, new ClusterStateAssignParser("NS.").convert("[\"NS.sentinel-demo\"]"));
    }

    @Test
    void blankNamespacePrefixIsRefusedWithAReadableMessage() {
        IllegalArgumentException parser = assertThrows(IllegalArgumentException.class,
                () -> new ClusterStateAssignParser(" "));
        // The message embeds the prefix as given, so the single space yields three spaces in a
        // row.
        assertEquals("namespace prefix   is blank", parser.getMessage());

        // A null prefix is refused at construction, and the message prints it as "null".
        IllegalArgumentException initFunc = assertThrows(IllegalArgumentException.class,
                () -> new ClusterClientInitFunc(null) {
                    @Override
                    protected ClusterClientOption obtainClusterOption() {
                        return null;
                    }
                });
        assertEquals("namespace prefix null is blank", initFunc.getMessage());
    }

    @Test
    void initializeRunsOnceAndAgainAfterAFailedRun() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        AtomicInteger failures = new AtomicInteger(1);
        // The first initialize() call fails and every later one succeeds, each run counted.
        AbstractInitFunc initFunc = new AbstractInitFunc() {
            @Override
            protected void initialize() {
                runs.incrementAndGet();
                if (failures.getAndDecrement() > 0) {
                    throw new IllegalStateException("no config yet");
                }
            }
        };

        // init wraps the failure in a plain Exception whose cause is the original.
        Exception failed = assertThrows(Exception.class, initFunc::init);
        assertEquals("no config yet", failed.getCause().getMessage());
        // The failed run cleared the flag, so this call runs initialize again and succeeds; the
        // next call finds the flag set and returns without running.
        initFunc.init();
        initFunc.init();

        // Two runs: the failed one and the first successful one.
        assertEquals(2, runs.get());
    }
}
