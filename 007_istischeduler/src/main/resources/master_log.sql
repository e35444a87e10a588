-- The SI database's run log, as log2SIStart and log2SIFinish write it.
CREATE TABLE IF NOT EXISTS master_log (
	id_flusso BIGSERIAL PRIMARY KEY,
	codice_flusso varchar(64) NOT NULL,
	tabelle varchar(256),
	operazione varchar(8) NOT NULL,
	data_inizio_oper timestamp,
	data_fine_oper timestamp,
	esito_oper varchar(16)
);
