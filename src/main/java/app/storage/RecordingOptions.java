/*
 * Immutable value that holds one recording setup: clip length in milliseconds, quality, codec,
 * frame rate, audio, reduced flag and lens. equals compares all seven fields, with quality and
 * codec going through the null-aware areEqual and lens compared by reference. hashCode folds the
 * same fields with multiplier 31, so equal options hash alike.
 */
package app.storage;

import app.camera.FilterStrength;
import app.functions.Intrinsics;
import util.Helpers;

public final class RecordingOptions {
   public final long clipLengthMs;
   public final String quality;
   public final String codec;
   public final int frameRateFps;
   public final boolean audio;
   public final boolean isReduced;
   public final FilterStrength lens;

   public RecordingOptions(long clipLengthMs, String quality, String codec, int frameRateFps, boolean audio, boolean isReduced, FilterStrength lens) {
      this.clipLengthMs = clipLengthMs;
      this.quality = quality;
      this.codec = codec;
      this.frameRateFps = frameRateFps;
      this.audio = audio;
      this.isReduced = isReduced;
      this.lens = lens;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RecordingOptions)) {
         return false;
      } else {
         RecordingOptions options = (RecordingOptions) other;
         if (this.clipLengthMs != options.clipLengthMs) {
            return false;
         } else if (!Intrinsics.areEqual(this.quality, options.quality)) {
            return false;
         } else if (!Intrinsics.areEqual(this.codec, options.codec)) {
            return false;
         } else if (this.frameRateFps != options.frameRateFps) {
            return false;
         } else if (this.audio != options.audio) {
            return false;
         } else if (this.isReduced != options.isReduced) {
            return false;
         } else {
            // Reference comparison, so equal options need the same FilterStrength instance.
            return this.lens == options.lens;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Each step multiplies the running hash by 31 and folds in the next field, in the order the
      // constructor takes them.
      int hash = Long.hashCode(this.clipLengthMs) * 31;
      int withQuality = Helpers.hashString(this.quality, hash, 31);
      int withCodec = Helpers.hashString(this.codec, withQuality, 31);
      int withFrameRate = (Integer.hashCode(this.frameRateFps) + withCodec) * 31;
      int withAudio = Helpers.hashBoolean(this.audio, withFrameRate, 31);
      int withReduced = Helpers.hashBoolean(this.isReduced, withAudio, 31);
      // lens is dereferenced without a null check, so hashCode throws NullPointerException when
      // lens is null.
      return this.lens.hashCode() + withReduced;
   }

   @Override
   public final String toString() {
      return "RecordingOptions(clipLengthMs=" + this.clipLengthMs + ", quality=" + this.quality + ", codec=" + this.codec
            + ", frameRateFps=" + this.frameRateFps + ", audio=" + this.audio + ", isReduced=" + this.isReduced
            + ", lens=" + this.lens + ")";
   }
}
