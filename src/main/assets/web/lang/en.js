// English: every key is its own text (Localizer and the pages fall back to the key), so the table is empty.
Strike.locales.en = {};
