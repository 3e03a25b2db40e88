/*
 * Each tick refreshes the emitter registry and turns its sources into integer-cell emitters. It
 * also builds a key string from the player's position one block up and from each source, with
 * source positions rounded to eighths of a block. The voxel field is rebuilt when that key
 * changes, or on every fifth tick while it stays the same, and is null when there are no emitters.
 */
package pl.elteren.light.runtime;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

import pl.elteren.light.config.LightConfig;

public final class DynamicVoxelController{
  private final DynamicEmitterRegistry registry=new DynamicEmitterRegistry();
  private DynamicVoxelField.Snapshot field;
  private String previousKey="";
  private int age=0;

  public DynamicVoxelField.Snapshot field(){return field;}
  public DynamicEmitterRegistry registry(){return registry;}
  public void clear(){field=null;previousKey="";age=0;registry.clear();}

  public void tick(Minecraft client,LightConfig config){
    if(client.level==null||client.player==null||!config.dynamicLighting){clear();return;}
    registry.update(client,config);
    int x=client.player.blockPosition().getX(),y=client.player.blockPosition().getY()+1,z=client.player.blockPosition().getZ();
    StringBuilder key=new StringBuilder().append(x).append(':').append(y).append(':').append(z);
    List<DynamicVoxelField.Emitter> emitters=new ArrayList<>();
    for(DynamicEmitterRegistry.Source s:registry.sources()){
      key.append('|').append(Math.round(s.x()*8)).append(',').append(Math.round(s.y()*8)).append(',')
          .append(Math.round(s.z()*8)).append(',').append(s.vanillaLevel()).append(',').append(s.red()).append(',')
          .append(s.green()).append(',').append(s.blue()).append(',').append(s.tintRadius());
      emitters.add(new DynamicVoxelField.Emitter((int)Math.floor(s.x()),(int)Math.floor(s.y()),(int)Math.floor(s.z()),s.vanillaLevel(),s.red(),s.green(),s.blue(),s.tintRadius()));
    }
    String current=key.toString();
    // age counts reuse ticks: with an unchanged key, ticks one to four return early and the fifth
    // recomputes.
    if(field!=null&&current.equals(previousKey)&&++age<5)return;
    age=0;previousKey=current;
    if(emitters.isEmpty()){field=null;return;}
    field=DynamicVoxelField.propagate(x,y,z,emitters,new MinecraftOcclusion(client.level));
  }
}
