-- The phrases in Spanish (language 53): a course whose content is not shipped.
-- One statement per line; the app downloads it from Storage (content/Phrases_53.sql) and builds Phrases_53.db from it.
CREATE TABLE PhraseTranslations (PhraseID INTEGER, LanguageID INTEGER, LanguageTranslation TEXT, Phoneme TEXT DEFAULT '', Prefix TEXT DEFAULT '', Suffix TEXT DEFAULT '', Transliteration TEXT DEFAULT '');
INSERT INTO PhraseTranslations VALUES (1, 53, 'Hola', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (2, 53, 'Buenos días', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (3, 53, 'Buenas tardes', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (4, 53, 'Adiós', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (5, 53, 'Gracias', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (6, 53, 'Por favor', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (7, 53, '¿Cómo estás?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (8, 53, '¿Cómo te llamas?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (9, 53, '¿Dónde está la estación?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (10, 53, '¿Cuánto cuesta?', '', '', '', '');
