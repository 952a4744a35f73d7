package com.jalvivo.minecraft.modboss.util;

import java.io.File;

/**
 * One step of a download as posted to DownloadViewModel's live data: type 0 is a progress update,
 * type 1 the end of the download with its status (FirebaseStorageManager.STATUS_*).
 */
public class DownloadFileEvent
{
    public int status;
    public int type;
    public int requestCode;
    public int progress;
    public File file;

    public DownloadFileEvent(File file, int status, int requestCode)
    {
        this.type = 1;
        this.file = file;
        this.status = status;
        this.requestCode = requestCode;
    }

    /**
     * A progress event keeps status 0: ActivityItem reads status 1 as a cancelled download before
     * it looks at the type. No screen shows the percent, total and done texts, so they are not kept.
     */
    public DownloadFileEvent(int progress, String percent, String total, String done, int requestCode)
    {
        this.type = 0;
        this.progress = progress;
        this.requestCode = requestCode;
    }
}
