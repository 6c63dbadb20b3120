/*
 * Checks several parts of the flag package in isolation. It covers how the boolean and long flags
 * parse text, and an iterator that walks an owner's list before its map and removes from whichever
 * one the last entry came from. It also covers the presence bits of ConfigMessage, which writes a
 * RuleTable run keeps in its context, and which classes the message info factories accept. Each
 * test builds its own objects, so no test depends on another.
 */
package app.config.flag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs under Robolectric: the flags log rejected values through android.util.Log. */
@RunWith(RobolectricTestRunner.class)
public class FlagPackageTest {

    @Test
    public void flagValuesAreParsedOrRejected() {
        // "true" and "1" both parse as true, and "FALSE" in any case parses as false; text the
        // flag cannot read gives null rather than the default false.
        BooleanFlag bool = new BooleanFlag(new FlagFactory(), "bool", false);
        assertEquals(true, bool.parseValue("true"));
        assertEquals(true, bool.parseValue("1"));
        assertEquals(false, bool.parseValue("FALSE"));
        assertNull(bool.parseValue("maybe"));
        // LongFlag accepts signed decimals; trailing letters reject the whole text, so "4x" yields
        // null, not 4.
        LongFlag number = new LongFlag(new FlagFactory(), "long", 0L);
        assertEquals(-42L, number.parseValue("-42"));
        assertNull(number.parseValue("4x"));
    }

    @Test
    public void entryIteratorVisitsListThenMapAndRemoves() {
        SmartMap<String, Integer> owner = new SmartMap<>();
        owner.list.add(new SimpleEntry<>("a", 1));
        owner.list.add(new SimpleEntry<>("b", 2));
        owner.map.put("c", 3);
        owner.map.put("d", 4);
        // The expected visiting order is the list entries a and b, then the map entries c and d.
        // Calling remove() before the first next() throws, as it does for java.util.Iterator.
        EntryIterator iterator = new EntryIterator(owner);
        assertThrows(IllegalStateException.class, iterator::remove);
        List<Object> seen = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            seen.add(entry.getKey());
            // Removing b must drop it from owner.list and removing c must drop it from owner.map,
            // so remove has to know which source the last entry came from; iteration still reaches
            // d afterwards.
            if (entry.getKey().equals("b") || entry.getKey().equals("c")) {
                iterator.remove();
            }
        }
        assertEquals(Arrays.asList("a", "b", "c", "d"), seen);
        assertEquals(Arrays.asList(new SimpleEntry<>("a", 1)), owner.list);
        assertEquals(Map.of("d", 4), owner.map);
    }

    @Test
    public void presenceBitsFollowSetters() {
        // The object dispatch(4, ...) returns must be a new ConfigMessage, distinct from the
        // default instance, which is why the last assertion still finds the default instance with
        // no bits set.
        ConfigMessage message = (ConfigMessage) ConfigMessage.getDefaultInstance().dispatch(4, null, null);
        assertFalse(message.hasIntValue() || message.hasSecond() || message.hasEnabled());
        // Setting a field to its default value (0 or false) still sets its presence bit, so
        // presence is never inferred from the value.
        ConfigMessage.setIntValue(message, 0);
        ConfigMessage.setEnabled(message, false);
        assertTrue(message.hasIntValue() && message.hasEnabled());
        assertFalse(message.hasSecond());
        // setFirst leaves the second field's bit clear, so each field keeps its own bit.
        ConfigMessage.setFirst(message, ValueMessage.getDefaultInstance());
        assertFalse(message.hasSecond());
        ConfigMessage.setSecond(message, ValueMessage.getDefaultInstance());
        assertTrue(message.hasSecond());
        assertFalse(ConfigMessage.getDefaultInstance().hasIntValue());
    }

    @Test
    public void ruleTableRestoresStateForMinusOneAndTwo() {
        RuleTable table = new RuleTable();
        // Forward rule 1 answers NumberValue 2.0, rule 2 answers null and rule 3 answers 1.0; the
        // reverse rule answers 2.0.
        table.forwardRules.put(1, writing("two", new NumberValue(2.0)));
        table.forwardRules.put(2, writing("none", null));
        table.forwardRules.put(3, writing("kept", new NumberValue(1.0)));
        table.reverseRules.put(1, writing("reverse", new NumberValue(2.0)));
        Context context = new Context();
        table.applyRules(new Phase(), context);
        // Only the writes of the forward rule answering 1.0 and of the reverse rule survive. The
        // writes of the forward rules answering 2.0 or null are undone after they run.
        assertEquals(Map.of("kept", true, "reverse", true), context.state);
    }

    /**
     * Builds a rule that records its key in the context reached through its first argument, a
     * ContextWrapper, and then returns the given answer, so the final state shows whose writes
     * were kept.
     */
    private static Rule writing(String key, Value answer) {
        return (phase, arguments) -> {
            ((ContextWrapper) arguments.get(0)).context.state.put(key, true);
            return answer;
        };
    }

    @Test
    public void messageInfoFactorySupportsOnlyMessages() throws Exception {
        MessageInfoFactory factory = MessageInfoFactory.INSTANCE;
        assertTrue(factory.isSupported(ItemList.class));
        assertFalse(factory.isSupported(String.class));
        RawMessageInfo info = (RawMessageInfo) factory.getMessageInfo(ItemList.class);
        assertSame(ItemList.getDefaultInstance(), info.defaultInstance);
        // A class the factory does not support gives IllegalArgumentException, while MessageLite
        // itself fails with some RuntimeException.
        assertThrows(IllegalArgumentException.class, () -> factory.getMessageInfo(String.class));
        assertThrows(RuntimeException.class, () -> factory.getMessageInfo(MessageLite.class));
        // The composite's factory also accepts ConfigMessage, but asking it about an unsupported
        // class raises UnsupportedOperationException instead of IllegalArgumentException.
        InfoFactory composite = new CompositeInfoFactory().factory;
        assertTrue(composite.isSupported(ConfigMessage.class));
        assertThrows(UnsupportedOperationException.class, () -> composite.getMessageInfo(String.class));
    }
}
