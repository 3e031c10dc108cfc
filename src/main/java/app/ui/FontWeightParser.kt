package app.ui

import java.io.FileInputStream
import javax.xml.parsers.DocumentBuilderFactory
import org.w3c.dom.Element

/**
 * Liest die Gewichte der nicht kursiven sans-serif-Schriften aus einer Schriftkonfiguration.
 */
object FontWeightParser {
    /** The system's sans-serif weights, read once from its font list; none when that cannot be read. */
    @JvmField
    val cache = d0.d_2<Set<Int>> {
        try {
            FileInputStream("/system/etc/fonts.xml").use { parseSansSerifWeights(it) }
        } catch (e: Exception) {
            emptySet()
        }
    }

    fun parseSansSerifWeights(stream: FileInputStream): Set<Int> {
        val families = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream)
            .getElementsByTagName("family")
        val sansSerif = (0 until families.length).map { families.item(it) as Element }
            .find { it.getAttribute("name") == "sans-serif" } ?: return emptySet()
        val fonts = sansSerif.getElementsByTagName("font")
        return (0 until fonts.length).map { fonts.item(it) as Element }
            .filter { it.getAttribute("style") != "italic" }
            .mapNotNull { it.getAttribute("weight").toIntOrNull() }
            .toSet()
    }
}
