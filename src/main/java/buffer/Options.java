// Renamed okio.Options, as the first commit's okio copy (bufferutil.SourceUtils.select) reads it: trie is
// the real Options' trie.
package buffer;

public final class Options {
    public final int[] trie;

    public Options(okio.Options options) {
        this.trie = options.getTrie$okio();
    }
}
