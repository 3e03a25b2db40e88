/*
 * Caches the stationary light sources that BlockLightRules finds in each loaded chunk near the
 * player, and mirrors every change into a ChunkLightBuckets that answers allLights and
 * lightsAffectingChunk. Each tick resets the cache on a new level or rule revision, evicts far or
 * unloaded chunks, revalidates cached sources, adds emitters newly placed near the player, then
 * fully scans at most three chunks. revision rises with each change to the cached sets, so readers
 * know when to rebuild.
 */
package pl.elteren.light.runtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.engine.BlockLightRules;
import pl.elteren.light.engine.LightSource;

public final class ChunkLightIndex {
  private record ChunkKey(int x,int z){}
  /**
   * scannedTick is the ticks value at the last full scan; later edits keep it, so they never delay
   * a refresh.
   */
  private record Entry(List<LightSource> lights,long scannedTick){}
  private final Map<ChunkKey,Entry> indexed=new HashMap<>();
  private final ChunkLightBuckets buckets=new ChunkLightBuckets();
  private Object lastLevel;
  private long ticks;
  private long revision;
  /**
   * Long.MIN_VALUE makes the first tick treat the rules as changed, unless BlockLightRules reports
   * that exact value.
   */
  private long lastRuleRevision=Long.MIN_VALUE;
  /**
   * A chunk is rescanned 600 ticks after its scan; the discovery box is 19 by 19 blocks wide and
   * 15 tall.
   */
  private static final int SCANS_PER_TICK=3,REFRESH_TICKS=600,VALIDATION_PERIOD_TICKS=1,LOCAL_HORIZONTAL_RADIUS=9,LOCAL_VERTICAL_RADIUS=7;
  public long revision(){return revision;}
  public void clear(){indexed.clear();buckets.clear();lastLevel=null;ticks=0;revision++;}
  public int indexedChunks(){return indexed.size();}
  public int indexedLights(){return indexed.values().stream().mapToInt(e->e.lights().size()).sum();}
  public void tick(Minecraft client,LightConfig cfg){if(client.level==null||client.player==null){clear();return;}
    // Levels are compared by identity, so any new level object discards every cached chunk.
    if(lastLevel!=client.level){indexed.clear();buckets.clear();lastLevel=client.level;ticks=0;revision++;}
    ticks++;
    long currentRuleRevision=BlockLightRules.revision();
    if(lastRuleRevision!=currentRuleRevision){
      indexed.clear();buckets.clear();revision++;lastRuleRevision=currentRuleRevision;
    }
    int cx=client.player.blockPosition().getX()>>4,cz=client.player.blockPosition().getZ()>>4,radius=Math.max(1,client.options.renderDistance().get());
    // A chunk stays cached until it is more than radius+1 chunks away on either axis or is no
    // longer loaded; with render distance 8 and the player in chunk 0, chunk 9 is kept and chunk
    // 10 is evicted.
    indexed.keySet().removeIf(k->{boolean stale=Math.abs(k.x-cx)>radius+1||Math.abs(k.z-cz)>radius+1||!client.level.hasChunk(k.x,k.z);if(stale){buckets.remove(k.x,k.z);revision++;}return stale;});
  if(ticks%VALIDATION_PERIOD_TICKS==0)validateExistingSources(client,cfg);
  discoverNewNearbySources(client,cfg);
    List<ChunkKey> candidates=new ArrayList<>();
    // A loaded chunk in the window qualifies if it was never scanned or was scanned at least
    // REFRESH_TICKS ago.
    for(int dz=-radius;dz<=radius;dz++)for(int dx=-radius;dx<=radius;dx++){int x=cx+dx,z=cz+dz;if(!client.level.hasChunk(x,z))continue;ChunkKey key=new ChunkKey(x,z);Entry old=indexed.get(key);if(old==null||ticks-old.scannedTick>=REFRESH_TICKS)candidates.add(key);}
    // Never-indexed chunks come first, then indexed ones by oldest scannedTick, with ties broken
    // by Chebyshev distance from the player, so a new chunk two rings out is scanned before a
    // stale chunk next to the player.
    candidates.sort(Comparator.comparingInt((ChunkKey k)->indexed.containsKey(k)?1:0).thenComparingLong(k->indexed.containsKey(k)?indexed.get(k).scannedTick:-1L).thenComparingInt(k->Math.max(Math.abs(k.x-cx),Math.abs(k.z-cz))));
    int scans=Math.min(SCANS_PER_TICK,candidates.size());
    for(int i=0;i<scans;i++){ChunkKey key=candidates.get(i);List<LightSource> lights=scanChunk(client,cfg,key.x,key.z);indexed.put(key,new Entry(lights,ticks));buckets.replace(key.x,key.z,lights);revision++;}
  }

  private void validateExistingSources(Minecraft client,LightConfig cfg){
    BlockPos.MutableBlockPos pos=new BlockPos.MutableBlockPos();
    for(var slot:indexed.entrySet()){
      List<LightSource> old=slot.getValue().lights();
      if(old.isEmpty())continue;
      List<LightSource> retained=null;
      for(int i=0;i<old.size();i++){
        LightSource light=old.get(i);
        int x=(int)Math.floor(light.x()),y=(int)Math.floor(light.y()),z=(int)Math.floor(light.z());
        pos.set(x,y,z);
        BlockState state=client.level.getBlockState(pos);
        String id=BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
        BlockLightRules.Rule rule=BlockLightRules.rule(id);
        int emission=rule==null?0:rule.emission()==null?state.getLightEmission():rule.emission();
        float radius=BlockLightRules.tintRadius(rule,(float)cfg.dynamicLightRadius,emission);
        // A source survives only if its block still has a rule, coloured lighting is on, emission
        // and intensity are positive, and its stored radius, power and colour still match what the
        // rule gives now.
        boolean valid=rule!=null&&cfg.coloredLighting&&emission>0&&rule.intensity()>0f
            &&Math.abs(light.radius()-radius)<0.001f&&Math.abs(light.power()-rule.intensity())<0.001f
            &&light.color().equals(rule.color());
        // The filtered copy is made lazily: the first invalid source seeds it with the valid ones
        // before it, so a chunk whose sources all pass keeps its list and causes no revision bump.
        if(!valid&&retained==null)retained=new ArrayList<>(old.subList(0,i));
        else if(valid&&retained!=null)retained.add(light);
      }
      if(retained!=null){
        List<LightSource> result=List.copyOf(retained);
        slot.setValue(new Entry(result,slot.getValue().scannedTick()));
        buckets.replace(slot.getKey().x,slot.getKey().z,result);
        revision++;
      }
    }
  }

  private void discoverNewNearbySources(Minecraft client,LightConfig cfg){
    // Runs only with both settings on and only adds to chunks already indexed, leaving the others
    // to the full scan; positions already listed for a chunk are skipped.
    if(!cfg.coloredLighting||!cfg.stationaryBlockLighting)return;
    BlockPos center=client.player.blockPosition();
    BlockPos.MutableBlockPos pos=new BlockPos.MutableBlockPos();
    Map<ChunkKey,List<LightSource>> additions=new HashMap<>();
    Map<ChunkKey,Set<Long>> knownPositions=new HashMap<>();
    for(int dx=-LOCAL_HORIZONTAL_RADIUS;dx<=LOCAL_HORIZONTAL_RADIUS;dx++){
      int x=center.getX()+dx;
      for(int dz=-LOCAL_HORIZONTAL_RADIUS;dz<=LOCAL_HORIZONTAL_RADIUS;dz++){
        int z=center.getZ()+dz;
        ChunkKey key=new ChunkKey(x>>4,z>>4);
        if(!client.level.hasChunk(key.x,key.z))continue;
        Entry entry=indexed.get(key);if(entry==null)continue;
        Set<Long> positions=knownPositions.computeIfAbsent(key,k->{
          Set<Long> set=new HashSet<>();
          for(LightSource light:entry.lights())set.add(BlockPos.asLong((int)Math.floor(light.x()),(int)Math.floor(light.y()),(int)Math.floor(light.z())));
          return set;
        });
        for(int dy=-LOCAL_VERTICAL_RADIUS;dy<=LOCAL_VERTICAL_RADIUS;dy++){
          int y=center.getY()+dy;
          pos.set(x,y,z);
          if(positions.contains(pos.asLong()))continue;
          BlockState state=client.level.getBlockState(pos);
          if(state.isAir())continue;
          String id=BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
          BlockLightRules.Rule rule=BlockLightRules.rule(id);
          if(rule==null||rule.intensity()<=0f)continue;
          int emission=rule.emission()==null?state.getLightEmission():rule.emission();
          if(emission<=0)continue;
          float radius=BlockLightRules.tintRadius(rule,(float)cfg.dynamicLightRadius,emission);
          if(radius<=0f)continue;
          additions.computeIfAbsent(key,k->new ArrayList<>()).add(new LightSource(x+.5,y+.5,z+.5,radius,rule.intensity(),rule.color()));
          positions.add(pos.asLong());
        }
      }
    }
    // New sources are appended while the chunk keeps its scannedTick, so the refresh schedule is
    // unchanged.
    for(var slot:additions.entrySet()){
      Entry old=indexed.get(slot.getKey());if(old==null)continue;
      List<LightSource> merged=new ArrayList<>(old.lights());merged.addAll(slot.getValue());
      List<LightSource> updated=List.copyOf(merged);
      indexed.put(slot.getKey(),new Entry(updated,old.scannedTick()));
      buckets.replace(slot.getKey().x,slot.getKey().z,updated);
      revision++;
    }
  }
  public List<LightSource> allLights(){return buckets.allLights();}
  public List<LightSource> lightsAffectingChunk(int chunkX,int chunkZ){return buckets.affecting(chunkX,chunkZ);}
  /**
   * Reads every block of the column from y -64 to 319, that is 384 by 16 by 16 = 98304 lookups per
   * chunk; lights sit at block centres, and with coloured lighting off the result is empty.
   */
  private static List<LightSource> scanChunk(Minecraft client,LightConfig cfg,int cx,int cz){List<LightSource> found=new ArrayList<>();BlockPos.MutableBlockPos pos=new BlockPos.MutableBlockPos();for(int y=-64;y<320;y++)for(int dx=0;dx<16;dx++)for(int dz=0;dz<16;dz++){int x=(cx<<4)+dx,z=(cz<<4)+dz;pos.set(x,y,z);BlockState state=client.level.getBlockState(pos);String id=BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();BlockLightRules.Rule rule=BlockLightRules.rule(id);if(rule==null||!cfg.coloredLighting)continue;int vanilla=state.getLightEmission();int visual=rule.emission()==null?vanilla:rule.emission();if(visual>0&&rule.intensity()>0f){float radius=BlockLightRules.tintRadius(rule,(float)cfg.dynamicLightRadius,visual);if(radius>0f)found.add(new LightSource(x+.5,y+.5,z+.5,radius,rule.intensity(),rule.color()));}}return List.copyOf(found);}
}
