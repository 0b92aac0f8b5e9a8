/*
 * Turns each log line into a pair: the chosen key field, and a value holding the time field
 * followed by the fields listed in outlist. Positions are read from the configuration once in
 * setup and reused for every map call. Lines with too few fields are dropped and counted under
 * USEGROUPMAP/LENERROR.
 */
package bellaren;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Mapper;

public class PvUniqMapper extends Mapper<Object,Text,Text,Text>{
	/**
	 * Both Text objects are refilled on every call instead of being created again for each record.
	 */
	private Text keyText=new Text();
	private Text valueText=new Text();
	private int fields_len=0;
	private int key_pos=0;
	private ArrayList<Integer> out_array_pos=new ArrayList<Integer>();
	private int time_pos;
	private Configuration conf;

	public void setup(Context context) throws IOException,InterruptedException{
		conf=context.getConfiguration();
		fields_len=conf.getInt("fields_len",0);
		//日志中需要将哪个字段进行去重
		key_pos=conf.getInt("key_pos",0);

		//日志中遍历的下标集合
		String[] splits=conf.get("outlist").split(",",-1);
		// outlist always yields at least one position, so the value built in map is never empty.
		for(String item:splits){
			out_array_pos.add(Integer.parseInt(item));
		}
		time_pos=conf.getInt("time_pos",0);
	}

	public void map(Object key,Text value,Context context) throws IOException,InterruptedException{
		String[] value_array=value.toString().split("\t",-1);
		// There must be strictly more pieces than fields_len; with fields_len 10 a line needs at
		// least 11 pieces. With the default of 0, every line passes.
		if(value_array.length<=fields_len){
			context.getCounter("USEGROUPMAP","LENERROR").increment(1L);
			return;
		}
		String str_time=value_array[time_pos];

		keyText.set(value_array[key_pos]);
		StringBuilder out_strb=new StringBuilder();
		for(Integer pos:out_array_pos){
			out_strb.append(value_array[pos]+"\t");
		}
		//将最后一个“\t”去除
		out_strb.delete(out_strb.length()-1,out_strb.length());
		// The value is time\tfield1\tfield2..., tab-separated like the line itself, and the reducer
		// reads the time as the first piece.
		String out_str=str_time+"\t"+out_strb.toString();
		valueText.set(out_str);
		context.write(keyText,valueText);
	}
}
