package com.jalvivo.minecraft.modboss.util;

public class StorageUtil {
    public static String STORAGE = "gs://app-storage.example";
}
