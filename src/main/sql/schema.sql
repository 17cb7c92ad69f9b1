-- The content database the app downloads (neuroanatomy_android_net.dll): the six tables that
-- AtlasDatabaseHelper reads, with the columns its queries name. Ids count from 1; a photo's
-- photoId in LabelTable is its place within its chapter, and chapterId is the chapter's categoryId.
CREATE TABLE CategoryTable (
    categoryId INTEGER PRIMARY KEY,
    categoryDir TEXT NOT NULL,
    categoryTitle TEXT NOT NULL,
    categoryDescription TEXT,
    inAppPurchaseId TEXT NOT NULL,
    previewVideoTitle TEXT,
    categoryThumbnail TEXT
);
CREATE TABLE photoTable (
    photoId INTEGER PRIMARY KEY,
    categoryId INTEGER NOT NULL REFERENCES CategoryTable (categoryId),
    PhotoName TEXT NOT NULL,
    photoTitle TEXT
);
CREATE TABLE VideoTable (
    videoId INTEGER PRIMARY KEY,
    categoryId INTEGER NOT NULL REFERENCES CategoryTable (categoryId),
    thumbnail TEXT NOT NULL,
    videoName TEXT,
    videoTitle TEXT
);
CREATE TABLE AppliedAspectVideoTable (
    videoId INTEGER PRIMARY KEY,
    categoryId INTEGER NOT NULL REFERENCES CategoryTable (categoryId),
    thumbnail TEXT NOT NULL,
    videoTitle TEXT
);
CREATE TABLE AppDetails (
    AppName TEXT,
    AppInfo TEXT,
    IAP TEXT,
    Dlink TEXT,
    SKU TEXT
);
CREATE TABLE LabelTable (
    labelId INTEGER PRIMARY KEY,
    photoId INTEGER NOT NULL,
    chapterId INTEGER NOT NULL,
    colorCode INTEGER NOT NULL,
    labelText TEXT,
    labelDescription TEXT
);
