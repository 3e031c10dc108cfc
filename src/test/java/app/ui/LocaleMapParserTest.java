package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import org.junit.Test;

// The home screen's strings come from the web locale scripts; this reads them without a JavaScript engine.
public class LocaleMapParserTest {
    @Test
    public void readsTheFirstLocaleBlock() {
        Map<?, ?> map = LocaleMapParser.parseLocaleMap("window.x = 1;\nStrike.locales[\"pt-BR\"] = { , \"home.title\": \"Painel\",\n"
                + " \"quote\": \"a \\\"b\\\" \\u00e9\\n\", \"home.title\": \"Início\", };\nStrike.locales.de = { \"other\": \"x\" };");
        assertEquals(2, map.size());
        assertEquals("Início", map.get("home.title"));
        assertEquals("a \"b\" é\n", map.get("quote"));
    }

    @Test
    public void stopsAtTheFirstEntryThatIsNotAStringPair() {
        Map<?, ?> map = LocaleMapParser.parseLocaleMap("Strike.locales.fr = { \"a\": \"1\", b: \"2\", \"c\": \"3\" }");
        assertEquals(1, map.size());
        assertEquals("1", map.get("a"));
        assertTrue(LocaleMapParser.parseLocaleMap("var nothing = {\"a\": \"b\"}").isEmpty());
        assertTrue(LocaleMapParser.parseLocaleMap("Strike.locales.it = { \"cut\": \"\\u00").isEmpty());
    }

    @Test
    public void fillsNamedPlaceholders() {
        assertEquals("3 clips, {bad-name} left",
                LocaleMapParser.fillPlaceholders("{count} clips, {bad-name} left", match -> "3"));
    }
}
