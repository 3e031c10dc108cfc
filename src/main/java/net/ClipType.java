// Renamed okhttp3.Dns, as the first commit implements it (lookup(hostname)).
package net;

public interface ClipType extends okhttp3.Dns {
}
