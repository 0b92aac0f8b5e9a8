/*
 * Keeps one earliest and one latest record for each key, comparing the time strings as text. This
 * gives the right order only if every time uses the same fixed-width format. Each output line
 * holds the earliest time and fields, followed by the latest time and fields.
 */
package bellaren;

import java.io.IOException;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapreduce.Reducer;

public class PvUniqReducer extends Reducer<Text,Text,Text,Text>{
	private Text valueText=new Text();

	public void setup(Context context)throws IOException,InterruptedException{}

	protected void reduce(Text key,Iterable<Text> values,Context context) throws IOException,InterruptedException{
		// These starting values sort above and below any real time, so the first value always
		// replaces both of them.
		String first_time="9999-99-99 00:00:00";
		String first_detail="";
		String last_time="0000-00-00 00:00:00";
		String last_detail="";
		for(Text val:values){
			String thisValue=val.toString();
			String[] value_array=thisValue.split("\t",-1);
			String cur_create_time=value_array[0];
			StringBuilder need_fields=new StringBuilder();
			for(int i=1;i<value_array.length;i++){
				need_fields.append(value_array[i]+"\t");
			}
			// A mapper value always has a time plus at least one field, so there is always a
			// trailing tab to remove.
			need_fields.delete(need_fields.length()-1,need_fields.length());

			// Because the tests use <= and >=, the value seen last among equal times wins. For
			// times 09:00:00, 10:00:00 and 09:00:00, the second 09:00:00 record becomes the first
			// record.
			if(cur_create_time.compareToIgnoreCase(first_time)<=0){
				first_time=cur_create_time;
				first_detail=need_fields.toString();
			}
			if(cur_create_time.compareToIgnoreCase(last_time)>=0){
				last_time=cur_create_time;
				last_detail=need_fields.toString();
			}
		}
		String output_value=first_time+"\t"+first_detail+"\t"+last_time+"\t"+last_detail;
		valueText.set(output_value);
		context.write(key,valueText);
	}
}
