/*
 * Keeps a table of per-block colour rules loaded from a properties-style file, keyed by namespaced
 * block id. initialize writes a default file if none exists and loads it. poll reloads the file
 * only when its modification time has changed. Each rule holds a colour, an intensity factor, an
 * optional vanilla emission override and an optional tint radius. The map is replaced as a whole
 * through a volatile field, so readers see either the old table or the new one. revision increases
 * only when the loaded contents differ.
 */
package pl.elteren.light.engine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public final class BlockLightRules {
    public record Rule(RgbLight color,float intensity,Integer emission,Float rgbRadius){}
    /**
     * Uses the explicit radius when the rule has one. Otherwise it scales the default by emission,
     * for example defaultRadius 10 and emission 14 give 10*14/15*0.68, about 6.35.
     */
    public static float tintRadius(Rule rule,float defaultRadius,int actualEmission){return rule!=null&&rule.rgbRadius()!=null?rule.rgbRadius():(float)(defaultRadius*actualEmission/15.0*.68);}
    private static final Pattern HEX=Pattern.compile("#[0-9a-fA-F]{6}");
    private static final RgbLight NEUTRAL=new RgbLight(1f,1f,1f);
    private static volatile Map<String,Rule> rules=Map.of();
    private static volatile Path path;
    private static volatile long stamp=Long.MIN_VALUE;
    private static volatile long revision;
    public static long revision(){return revision;}
    public static int ruleCount(){return rules.size();}
    private static volatile long lastCheck=0;
    private BlockLightRules(){}
    /**
     * Wall torch ids fall back to their floor torch rule, but only when they have no exact rule of
     * their own.
     */
    public static Rule rule(String id){Rule exact=rules.get(id); if(exact!=null)return exact; String base=canonicalTorchId(id); return base.equals(id)?null:rules.get(base);} 
    public static String canonicalTorchId(String id){return switch(id){case "minecraft:wall_torch"->"minecraft:torch"; case "minecraft:soul_wall_torch"->"minecraft:soul_torch"; case "minecraft:redstone_wall_torch"->"minecraft:redstone_torch"; case "minecraft:copper_wall_torch"->"minecraft:copper_torch"; default->id;};} 
    public static boolean isTracked(String id){return LightPalette.LUMINOUS.contains(id)||rule(id)!=null;}
    public static RgbLight neutral(){return NEUTRAL;}
    public static Integer vanillaEmissionOverride(String id){Rule r=rule(id);return r==null?null:r.emission();}
    public static synchronized void initialize(Path file){path=file;lastCheck=0;refresh(true);} 
    // Re-checks the rules file at most every two seconds.
    public static void poll(){long now=System.nanoTime(); if(now-lastCheck<2_000_000_000L)return; synchronized(BlockLightRules.class){if(now-lastCheck<2_000_000_000L)return; lastCheck=now; refresh(false);}}
    private static void refresh(boolean force){
        if(path==null)return;
        try{
            Files.createDirectories(path.getParent());
            if(!Files.exists(path)) Files.writeString(path,"""
# Elteren Pack Light 0.9.42 default block rules
# Format: namespace:block = #RRGGBB, intensityPercent[, vanillaEmission0to15[, rgbRadiusBlocks]]
# Wall torch variants automatically inherit the respective floor torch rule.
minecraft:torch = #FFA500, 50, 14, 3
minecraft:soul_torch = #00FAFF, 50, 10, 3
minecraft:redstone_torch = #FF0000, 50, 10, 3
minecraft:copper_torch = #00FF2E, 50, 14, 3
""",StandardCharsets.UTF_8);
            long modified=Files.getLastModifiedTime(path).toMillis();
            // Unless forced, an unchanged modification time skips parsing entirely. stamp is
            // updated only after a successful parse.
            if(!force&&modified==stamp)return;
            Map<String,Rule> parsed=new HashMap<>(); int lineNumber=0;
            for(String line:Files.readAllLines(path,StandardCharsets.UTF_8)){
                lineNumber++; String s=line.trim();
                if(s.isEmpty()||s.startsWith("#")||s.startsWith(";"))continue;
                int equals=s.indexOf('='); if(equals<1){System.err.println("[Elteren Light] Skipping rule line "+lineNumber);continue;}
                String id=s.substring(0,equals).trim(), payload=s.substring(equals+1).trim();
                // The limit of -1 keeps trailing empty fields, which are then treated as absent
                // optional values.
                String[] args=payload.split(",",-1);
                if(!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")||args.length<2||args.length>4||!HEX.matcher(args[0].trim()).matches()){System.err.println("[Elteren Light] Invalid rule line "+lineNumber+": "+s);continue;}
                try{
                    // Each hex pair is divided by 255, so "#FF8000" becomes red 1.0, green about
                    // 0.502 and blue 0. The percentage is stored divided by 100.
                    String hex=args[0].trim(); RgbLight rgb=new RgbLight(Integer.parseInt(hex.substring(1,3),16)/255f,Integer.parseInt(hex.substring(3,5),16)/255f,Integer.parseInt(hex.substring(5,7),16)/255f);
                    int power=Integer.parseInt(args[1].trim()); if(power<0||power>200) throw new NumberFormatException("intensity out of range 0..200");
                    Integer emission=null; if(args.length>=3&&!args[2].trim().isEmpty()){emission=Integer.valueOf(args[2].trim()); if(emission<0||emission>15) throw new NumberFormatException("emission out of range 0..15");}
                    Float rgbRadius=null; if(args.length==4&&!args[3].trim().isEmpty()){rgbRadius=Float.valueOf(args[3].trim()); if(!Float.isFinite(rgbRadius)||rgbRadius<0||rgbRadius>64) throw new NumberFormatException("RGB radius out of range 0..64 blocks");}
                    parsed.put(id,new Rule(rgb,power/100f,emission,rgbRadius));
                }catch(NumberFormatException ex){System.err.println("[Elteren Light] Invalid rule on line "+lineNumber+": "+ex.getMessage());}
            }
                Map<String,Rule> next=Collections.unmodifiableMap(parsed);
                // The revision is bumped only when the parsed map differs from the current one, so
                // touching the file without editing it leaves revision unchanged.
                if(!next.equals(rules))revision++;
                rules=next; stamp=modified;
            System.out.println("[Elteren Light] Loaded "+rules.size()+" block light color rules");
        }catch(IOException ex){System.err.println("[Elteren Light] Cannot read light rules: "+ex.getMessage());}
    }
}
