/*
 * Holds the client lighting settings and reads them from a JSON-like text file without a JSON
 * parser. Each key is located by its own regex, and a missing or malformed key keeps its field
 * default. load then clamps and normalises the values with validate and rewrites the file in
 * canonical form. As a result, a missing file is created and out-of-range values in the file are
 * corrected on disk.
 */
package pl.elteren.light.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LightConfig {
    public boolean dynamicLighting=true;
    public boolean coloredLighting=true;
    public boolean entityAndItemLighting=true;
    public boolean heldItems=true;
    public boolean stationaryBlockLighting=true;
    public boolean droppedItems=true;
    public boolean burningEntities=true;
    public int intensityPercent=85;
    public String quality="quality";
    public int maximumDynamicLights=256;
    public double dynamicLightRadius=10.0;
    public boolean affectMobSpawning=false;
    public String rgbDebugMode="off";

    private static boolean bool(String s,String name,boolean fallback){
        // The quoted key must be followed by a colon and a literal true or false. The first match
        // anywhere in the text wins, including a match inside nested objects.
        Matcher m=Pattern.compile(Pattern.quote("\""+name+"\"")+"\\s*:\\s*(true|false)").matcher(s);
        return m.find()?Boolean.parseBoolean(m.group(1)):fallback;
    }
    private static int integer(String s,String name,int fallback){
        // An integer that is too long to fit in int fails parseInt and falls back to the default
        // instead of throwing.
        Matcher m=Pattern.compile(Pattern.quote("\""+name+"\"")+"\\s*:\\s*(-?\\d+)").matcher(s);
        if(!m.find())return fallback;
        try{return Integer.parseInt(m.group(1));}catch(NumberFormatException e){return fallback;}
    }
    private static double decimal(String s,String name,double fallback){
        // Accepts forms such as 10, 10., .5 and -3.5. A value the pattern does not cover leaves
        // the default in place.
        Matcher m=Pattern.compile(Pattern.quote("\""+name+"\"")+"\\s*:\\s*(-?(?:\\d+(?:\\.\\d*)?|\\.\\d+))").matcher(s);
        if(!m.find())return fallback;
        try{return Double.parseDouble(m.group(1));}catch(NumberFormatException e){return fallback;}
    }
    private static String string(String s,String name,String fallback){
        // The value runs up to the next double quote, and escape sequences are not handled.
        Matcher m=Pattern.compile(Pattern.quote("\""+name+"\"")+"\\s*:\\s*\"([^\"]*)\"").matcher(s);
        return m.find()?m.group(1):fallback;
    }
    /**
     * Clamps each field into range, for example intensityPercent 200 becomes 150 and
     * dynamicLightRadius 0.2 becomes 1.0. String matching is case-sensitive, so "Fast" is reset to
     * "quality".
     */
    public void validate(){
        intensityPercent=Math.clamp(intensityPercent,25,150);
        maximumDynamicLights=Math.clamp(maximumDynamicLights,1,512);
        dynamicLightRadius=Math.clamp(dynamicLightRadius,1.0,32.0);
        if(!"fast".equals(quality)&&!"balanced".equals(quality)&&!"quality".equals(quality)) quality="quality";
        // Forced off whatever the file says, and toJson also writes it as false.
        affectMobSpawning=false;
        if(!"off".equals(rgbDebugMode)&&!"raw".equals(rgbDebugMode)&&!"strength".equals(rgbDebugMode)&&!"mask".equals(rgbDebugMode)) rgbDebugMode="off";
    }
    public static LightConfig load(Path path){
        LightConfig cfg=new LightConfig();
        try{
            if(Files.exists(path)){
                String s=Files.readString(path, StandardCharsets.UTF_8);
                cfg.dynamicLighting=bool(s,"dynamicLighting",cfg.dynamicLighting);
                cfg.coloredLighting=bool(s,"coloredLighting",cfg.coloredLighting);
                cfg.entityAndItemLighting=bool(s,"entityAndItemLighting",cfg.entityAndItemLighting);
                cfg.heldItems=bool(s,"heldItems",cfg.heldItems);
                cfg.stationaryBlockLighting=bool(s,"stationaryBlockLighting",cfg.stationaryBlockLighting);
                cfg.droppedItems=bool(s,"droppedItems",cfg.droppedItems);
                cfg.burningEntities=bool(s,"burningEntities",cfg.burningEntities);
                cfg.intensityPercent=integer(s,"intensityPercent",cfg.intensityPercent);
                cfg.maximumDynamicLights=integer(s,"maximumDynamicLights",cfg.maximumDynamicLights);
                cfg.dynamicLightRadius=decimal(s,"dynamicLightRadius",cfg.dynamicLightRadius);
                cfg.quality=string(s,"quality",cfg.quality);
                cfg.rgbDebugMode=string(s,"rgbDebugMode",cfg.rgbDebugMode);
            }
            // validate runs even when the file is absent, so the file written next always holds
            // values that are already in range.
            cfg.validate();
            Files.createDirectories(path.getParent());
            Files.writeString(path,cfg.toJson(),StandardCharsets.UTF_8);
        }catch(IOException|RuntimeException ex){ System.err.println("[Elteren Pack Light] Configuration issue: "+ex.getMessage()); }
        return cfg;
    }
    public String toJson(){return "{\n  \"dynamicLighting\": "+dynamicLighting+",\n  \"coloredLighting\": "+coloredLighting+",\n  \"entityAndItemLighting\": "+entityAndItemLighting+",\n  \"heldItems\": "+heldItems+",\n  \"stationaryBlockLighting\": "+stationaryBlockLighting+",\n  \"droppedItems\": "+droppedItems+",\n  \"burningEntities\": "+burningEntities+",\n  \"intensityPercent\": "+intensityPercent+",\n  \"quality\": \""+quality+"\",\n  \"maximumDynamicLights\": "+maximumDynamicLights+",\n  \"dynamicLightRadius\": "+dynamicLightRadius+",\n  \"affectMobSpawning\": false,\n  \"rgbDebugMode\": \""+rgbDebugMode+"\"\n}";}
}
