/*
 * Gathers the static lights that ChunkLightBuckets reports for a chunk plus any moving lights
 * whose radius reaches it, sorts them by x, z, y, radius and power, and cuts them into pages
 * numbered from 0; 600 lights give pages of 256, 256 and 88, and no lights give an empty list.
 */
package pl.elteren.light.runtime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pl.elteren.light.engine.LightSource;

/** Deterministically partitions one chunk's affecting lights into pages of fixed capacity. */
public final class ChunkLocalLightPlanner {
  public static final int PAGE_CAPACITY=256;
  private ChunkLocalLightPlanner(){}
  public record Page(int chunkX,int chunkZ,int pageIndex,List<LightSource> lights){public Page{lights=List.copyOf(lights);}}

  public static List<Page> pages(ChunkLightBuckets index,int chunkX,int chunkZ,List<LightSource> moving){
    List<LightSource> relevant=new ArrayList<>(index.affecting(chunkX,chunkZ));
    if(moving!=null)for(LightSource light:moving){
      double minX=chunkX*16.0,maxX=minX+16.0,minZ=chunkZ*16.0,maxZ=minZ+16.0;
      // Horizontal distance from the light to the nearest point of the chunk's 16 by 16 square,
      // ignoring y.
      double dx=light.x()-Math.clamp(light.x(),minX,maxX),dz=light.z()-Math.clamp(light.z(),minZ,maxZ);
      if(dx*dx+dz*dz<=light.radius()*light.radius())relevant.add(light);
    }
    relevant.sort(Comparator
        .comparingDouble(LightSource::x).thenComparingDouble(LightSource::z).thenComparingDouble(LightSource::y)
        .thenComparingDouble(LightSource::radius).thenComparingDouble(LightSource::power));
    List<Page> pages=new ArrayList<>();
    for(int offset=0;offset<relevant.size();offset+=PAGE_CAPACITY){
      pages.add(new Page(chunkX,chunkZ,pages.size(),relevant.subList(offset,Math.min(offset+PAGE_CAPACITY,relevant.size()))));
    }
    return List.copyOf(pages);
  }
}
