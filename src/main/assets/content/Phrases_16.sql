-- The phrases in English (language 16).
-- One statement per line; ContentInstaller builds Phrases_16.db from this file.
CREATE TABLE PhraseTranslations (PhraseID INTEGER, LanguageID INTEGER, LanguageTranslation TEXT, Phoneme TEXT DEFAULT '', Prefix TEXT DEFAULT '', Suffix TEXT DEFAULT '', Transliteration TEXT DEFAULT '');
INSERT INTO PhraseTranslations VALUES (1, 16, 'Hello', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (2, 16, 'Good morning', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (3, 16, 'Good evening', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (4, 16, 'Goodbye', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (5, 16, 'Thank you', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (6, 16, 'Please', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (7, 16, 'How are you?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (8, 16, 'What is your name?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (9, 16, 'Where is the station?', '', '', '', '');
INSERT INTO PhraseTranslations VALUES (10, 16, 'How much is it?', '', '', '', '');
