/*
 * Rebuilds the emitter list from scratch on each update: first the player's two hand items, then,
 * for entities within 28 blocks, fire on burning entities, dropped items and what living entities
 * hold. Sources are sorted by squared distance to the player and the nearest 64 are kept. The
 * immutable result is published through a volatile field, so a reader on another thread sees
 * either the whole old list or the whole new one.
 */
package pl.elteren.light.runtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import pl.elteren.light.config.LightConfig;
import pl.elteren.light.engine.BlockLightRules;
import pl.elteren.light.engine.RgbLight;

/** Collects client-side dynamic emitters and keeps the ones nearest to the player. */
public final class DynamicEmitterRegistry {
  public record Source(double x,double y,double z,int vanillaLevel,int red,int green,int blue,int tintRadius){}
  private volatile List<Source> sources=List.of();

  public List<Source> sources(){return sources;}
  public void clear(){sources=List.of();}

  public void update(Minecraft client,LightConfig cfg){
    if(client.player==null||client.level==null||!cfg.dynamicLighting){clear();return;}
    LocalPlayer player=client.player;List<Source> collected=new ArrayList<>();
    if(cfg.heldItems){
      add(collected,player.getMainHandItem(),player.getX(),player.getY()+1.1,player.getZ(),cfg);
      add(collected,player.getOffhandItem(),player.getX(),player.getY()+1.1,player.getZ(),cfg);
    }
    if(cfg.entityAndItemLighting)for(Entity entity:client.level.entitiesForRendering()){
      // Comparing squared distances avoids a square root; the player is skipped here because its
      // hands were already added above.
      if(entity==player||entity.distanceToSqr(player.getX(),player.getY(),player.getZ())>28*28)continue;
      double x=entity.getX(),y=entity.getY()+entity.getBbHeight()*.55,z=entity.getZ();
      // Burning entities get fixed level, colour and radius values that ignore any rule.
      if(cfg.burningEntities&&entity.isOnFire())collected.add(new Source(x,y,z,12,255,108,31,3));
      if(cfg.droppedItems&&entity instanceof ItemEntity drop)add(collected,drop.getItem(),x,entity.getY()+.2,z,cfg);
      if(cfg.heldItems&&entity instanceof LivingEntity living){add(collected,living.getMainHandItem(),x,y,z,cfg);add(collected,living.getOffhandItem(),x,y,z,cfg);}
    }
    collected.sort(Comparator.comparingDouble(s->squared(s.x()-player.getX(),s.y()-player.getY(),s.z()-player.getZ())));
    sources=List.copyOf(collected.subList(0,Math.min(collected.size(),64)));
  }

  private static double squared(double x,double y,double z){return x*x+y*y+z*z;}
  /**
   * Emission comes from the rule's override, else the block item's default emission, else 14.
   * Colour is the rule colour scaled by intensity only when a rule exists and coloured lighting is
   * on, otherwise red, green and blue are all 0; a red channel of 1.0 at intensity 0.5 gives
   * round(127.5) = 128.
   */
  private static void add(List<Source> result,ItemStack item,double x,double y,double z,LightConfig cfg){
    if(item.isEmpty())return;String id=BuiltInRegistries.ITEM.getKey(item.getItem()).toString();BlockLightRules.Rule rule=BlockLightRules.rule(id);
    if(!BlockLightRules.isTracked(id)&&!(item.getItem() instanceof BlockItem bi&&bi.getBlock().defaultBlockState().getLightEmission()>0))return;
    int emission=rule!=null&&rule.emission()!=null?rule.emission():item.getItem() instanceof BlockItem bi?bi.getBlock().defaultBlockState().getLightEmission():14;
    if(emission<=0)return;RgbLight hue=rule!=null&&cfg.coloredLighting?rule.color():BlockLightRules.neutral();float power=rule!=null&&cfg.coloredLighting?rule.intensity():0f;
    int radius=rule==null?0:Math.max(0,Math.min(15,Math.round(BlockLightRules.tintRadius(rule,0f,emission))));
    result.add(new Source(x,y,z,Math.min(emission,15),Math.round(255*hue.red()*power),Math.round(255*hue.green()*power),Math.round(255*hue.blue()*power),radius));
  }
}
